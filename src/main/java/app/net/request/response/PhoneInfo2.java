/*
 * Reads zone and number from a phone object; a null object leaves both null, and missing keys give
 * empty strings.
 */
package app.net.request.response;

import org.json.JSONObject;

public class PhoneInfo2 extends JsonResponseParser {
    public String zone;
    public String number;

    @Override
    public void parseJson(JSONObject json) {
        if (null == json) {
            return;
        }

        zone = json.optString("zone");
        number = json.optString("number");
    }
}
