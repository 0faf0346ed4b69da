/*
 * Parses the third-party login response into an optional access token and open id, the user's
 * login data, and a must-bind flag; BaseOAuthLogin uses the token to choose between binding and
 * finishing the login.
 */
package com.qihoo360.accounts.ui.base.oauth.result;

import com.qihoo360.accounts.api.http.model.LoginResult;
import com.qihoo360.accounts.api.http.core.response.ApiError;
import com.qihoo360.accounts.api.http.core.response.LoginResultBuilder;

import org.json.JSONObject;

public class TokenResult extends ApiError {
	private String accessToken;
	private String openId;

    private LoginResultBuilder userResult;

    private boolean mustBind = false;

    @Override
    public void parseJson(JSONObject jsonObj) {
        super.parseJson(jsonObj);
        if (jsonObj == null) {
            return;
        }
        // Without token_info both fields stay null; if it is present but lacks a key, optString
        // gives an empty string. Either way BaseOAuthLogin treats the result as a completed login.
        JSONObject jsonObjToken = jsonObj.optJSONObject("token_info");
        if (jsonObjToken != null) {
            accessToken = jsonObjToken.optString("access_token");
            openId = jsonObjToken.optString("openid");
        }
        userResult = new LoginResultBuilder("user");
        userResult.parseJson(jsonObj);
        // Cookies are read only when the user part reports error code 0.
        if (userResult != null && userResult.errorCode == 0) {
            userResult.parseCookies(getCookies());
		}
        mustBind = jsonObj.optBoolean("must", false);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

    public LoginResult getUserData() {
        if (userResult != null) {
            return userResult.toLoginResult("");
        }
        return null;
    }

    public boolean isMustBind() {
        return mustBind;
    }

}
