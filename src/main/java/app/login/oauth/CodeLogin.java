/*
 * Login type 1004 whose buildExtraParams forwards only a non-empty code from the SDK results as
 * the code parameter.
 */
package app.login.oauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CodeLogin extends AbstractOAuthLogin {
    @Override
    public int getLoginType() {
        return 1004;
    }

    public CodeLogin(Context context, Bundle bundle, LoginCallback loginCallback) {
        super(context,bundle, loginCallback);
    }

    @Override
    public Map<String, String> buildExtraParams(Map<String, String> results) {
        Map<String, String> map = new HashMap<>();
        String code = results.get("code");
        if (!TextUtils.isEmpty(code)) {
            // A missing or empty code yields an empty map, so the request carries only the shared
            // keys.
            map.put("code", results.get("code"));
        }
        return map;
    }
}
