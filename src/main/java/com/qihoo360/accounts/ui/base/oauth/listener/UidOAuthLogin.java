/*
 * Third-party login variant that takes the platform's uid along with the access token; 1006 is its
 * action code for platform-side errors.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UidOAuthLogin extends BaseOAuthLogin {

    public UidOAuthLogin(Context context, Bundle args, OAuthCallback callback) {
        super(context, args, callback);
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> userData) {
        Map<String, String> params = new HashMap<>();

        String accessToken = userData.get("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        // The uid is sent under the openid key, the same key OpenIdOAuthLogin uses; empty values
        // are left out.
        String openId = userData.get("uid");
        if (!TextUtils.isEmpty(openId)) {
            params.put("openid", openId);
        }
        return params;
    }

    @Override
    protected int getLoginType() {
        return 1006;
    }
}
