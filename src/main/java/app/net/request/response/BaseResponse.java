/*
 * Reads the common error fields of a response: a missing errno gives 0, a missing errmsg gives an
 * empty string, and a missing errdetail gives null.
 */
package app.net.request.response;

import org.json.JSONObject;

public class BaseResponse extends JsonResponseParser {

    public int errorCode;
    public String errorMessage;
    public JSONObject errorDetail;

    @Override
    public void parseJson(JSONObject response) {
        if (response == null) {
            return;
        }

        errorCode = response.optInt("errno");
        response.optString("errno");
        errorMessage = response.optString("errmsg");

        errorDetail = response.optJSONObject("errdetail");
    }
}
