/*
 * Extends BaseResponse parsing by reading the vt string from the nested data object into
 * verifyType.
 */
package account.verification;

import app.net.request.response.BaseResponse;

import org.json.JSONObject;

public class VerifyInfoResponse extends BaseResponse {

    public String verifyType;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // verifyType stays null when json or its data object is missing.
        if (json == null) {
            return;
        }
        final int consume = json.optInt("consume");
        final JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            verifyType = dataObj.optString("vt");
        }
    }
}
