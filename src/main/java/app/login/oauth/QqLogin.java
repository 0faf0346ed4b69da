/*
 * Login type 1005 whose buildExtraParams copies access_token and openid from the SDK results under
 * the same names, skipping any that are empty.
 */
package app.login.oauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class QqLogin extends AbstractOAuthLogin {
    @Override
    public int getLoginType() {
        return 1005;
    }

    public QqLogin(Context context, Bundle bundle, LoginCallback loginCallback) {
        super(context,bundle, loginCallback);
    }

    @Override
    public Map<String, String> buildExtraParams(Map<String, String> results) {
        Map<String, String> map = new HashMap<>();
        String str = results.get("access_token");
        // An empty value is left out rather than sent blank.
        if (!TextUtils.isEmpty(str)) {
            map.put("access_token", str);
        }
        str = results.get("openid");
        if (!TextUtils.isEmpty(str)) {
            map.put("openid", str);
        }
        return map;
    }
}
