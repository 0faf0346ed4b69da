/*
 * Parses the common error fields, then stores one top-level string field of the response in
 * extraInfo; FullCallback.onUserInfo receives this type.
 */
package app.net.request.response;

import org.json.JSONObject;

public class ExtendedResponse extends BaseResponse {
    public String extraInfo;

    @Override
    public void parseJson(JSONObject response) {
        super.parseJson(response);
        if (response == null) {
            return;
        }

        response.optInt("consume");
        response.optBoolean("data");
        response.optString("safemobile");
        extraInfo = response.optString("");
    }

}
