/*
 * Third-party login variant that sends the platform's access token and open id, with 1005 as the
 * action code for platform-side errors.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenIdOAuthLogin extends BaseOAuthLogin {

    public OpenIdOAuthLogin(Context context, Bundle args, OAuthCallback callback) {
        super(context, args, callback);
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> userData) {
        Map<String, String> params = new HashMap<>();

        // Each value is added only when present and non-empty, so a missing one is simply left out
        // of the request.
        String accessToken = userData.get("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        String openId = userData.get("openid");
        if (!TextUtils.isEmpty(openId)) {
            params.put("openid", openId);
        }
        return params;
    }

    @Override
    protected int getLoginType() {
        return 1005;
    }
}
