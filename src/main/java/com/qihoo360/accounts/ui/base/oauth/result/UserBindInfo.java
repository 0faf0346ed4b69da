/*
 * Parses the bind response into the nickname, mobile, bind uid and bind qid that BaseOAuthLogin
 * passes to onThirdBindNeeded on code 5049.
 */
package com.qihoo360.accounts.ui.base.oauth.result;

import com.qihoo360.accounts.api.http.core.response.ApiError;

import org.json.JSONObject;

public class UserBindInfo extends ApiError {
    private String nickname;
    private String mobile;
    private String bindUid;
    private String bindQid;

    @Override
    public void parseJson(JSONObject jsonObj) {
        super.parseJson(jsonObj);
        // Fields come from the inherited jsonData, not from the argument. When jsonData is null
        // all four getters return null, and absent keys become empty strings.
        if (jsonData == null) {
            return;
        }
        nickname = jsonData.optString("nickname");
        mobile = jsonData.optString("mobile");
        bindUid = jsonData.optString("binduid");
        bindQid = jsonData.optString("bindqid");
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBindUid() {
        return bindUid;
    }

    public String getBindQid() {
        return bindQid;
    }
}
