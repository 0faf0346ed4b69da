/*
 * Login type 1006 whose buildExtraParams forwards access_token unchanged and sends the uid result
 * under the name openid, skipping empty values.
 */
package app.login.oauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WeiboLogin extends AbstractOAuthLogin {
    @Override
    public int getLoginType() {
        return 1006;
    }

    public WeiboLogin(Context context, Bundle bundle, LoginCallback loginCallback) {
        super(context,bundle, loginCallback);
    }

    @Override
    public Map<String, String> buildExtraParams(Map<String, String> results) {
        Map<String, String> map = new HashMap<>();
        String token=results.get("access_token");
        if (!TextUtils.isEmpty(token)) {
            map.put("access_token", results.get("access_token"));
        }
        // The server receives the uid as openid, the same key QqLogin sends.
        token=results.get("uid");
        if (!TextUtils.isEmpty(token)) {
            map.put("openid", results.get("uid"));
        }
        return map;
    }
}
