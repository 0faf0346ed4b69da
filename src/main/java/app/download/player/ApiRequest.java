/*
 * Base for JSON requests to the player service. applyEndpoint sets the scheme, the host and a path
 * built from the channel. buildUrl returns what the parent's executeRequest gives, after applying
 * the endpoint when asked. requestPayload passes the result of getUrl to parseResponse and unwraps
 * the JSON it gets back.
 */
package app.download.player;

import android.content.Context;

import app.request.JsonRequest;

import org.json.JSONObject;

public abstract class ApiRequest extends JsonRequest {

    public String channel = "";

    public ApiRequest(Context context, String channel) {
        super(context);
        this.channel = channel;
    }

    public void applyEndpoint() {
        String path = "/" + channel + "/";
        setUrlParts("http", "api.player-service.example", path);
    }


    /**
     * The payload sits two levels deep, under data.data; a null input or a missing level gives
     * null.
     */
    public final JSONObject extractPayload(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            return data.optJSONObject("data");
        }
        return null;
    }


    public JSONObject requestPayload() {
        return extractPayload(parseResponse(getUrl()));
    }

    public String getUrl() {
        return buildUrl(true);
    }

    public String buildUrl(boolean isIncludePath) {
        if (isIncludePath) {
            applyEndpoint();
        }
        return super.executeRequest();
    }
}
