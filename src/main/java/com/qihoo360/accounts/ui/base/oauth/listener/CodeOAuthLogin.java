/*
 * Third-party login variant whose request carries only the authorization code, with 1004 as the
 * action code for platform-side errors.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CodeOAuthLogin extends BaseOAuthLogin {

	public CodeOAuthLogin(Context context, Bundle args, OAuthCallback callback) {
		super(context, args, callback);
	}

	@Override
	protected Map<String, String> buildParams(Map<String, String> userData) {
		Map<String, String> params = new HashMap<String, String>();

        // A missing or empty code adds nothing, so the request then carries no code key.
        String codeType = userData.get("code");
        if (!TextUtils.isEmpty(codeType)) {
            params.put("code", userData.get("code"));
		}

		return params;
	}

    @Override
    protected int getLoginType() {
        return 1004;
    }
}
