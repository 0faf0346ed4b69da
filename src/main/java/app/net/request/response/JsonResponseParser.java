/*
 * Turns response text into a JSONObject and hands it to the subclass's parseJson. parse keeps the
 * raw text even when it is not valid JSON. In that case it returns false and does not call
 * parseJson.
 */
package app.net.request.response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseParser {

    public String rawJson;

    public final boolean parse(String data) {
        rawJson = data;

        JSONObject json = null;
        try {
            json = new JSONObject(rawJson);

        } catch (final JSONException ignored) {
        }

        if (json == null) {
            return false;
        }

        parseJson(json);
        return true;
    }

    public String getRawJson() {
        return rawJson;
    }

    public abstract void parseJson(JSONObject response);
}
