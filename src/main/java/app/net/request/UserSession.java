/*
 * Keeps one key string, named token, that must load as an RSA key, and persists it in
 * SharedPreferences under "key". Every write goes through updateToken, which holds this object's
 * lock while it picks a value and checks it.
 */
package app.net.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import sdk.account.base.common.util.PasswordEncoder;

public class UserSession {
    public String token = "";

    public final void updateToken(Context context, String serializedToken) {
        synchronized (this) {
            SharedPreferences preferences = context.getSharedPreferences(
                    ""
                    , Context.MODE_MULTI_PROCESS);

            String s = preferences
                    .getString("key", "");
            // A non-empty argument wins and is saved with commit, which writes synchronously. An
            // empty one falls back to the stored value, or to empty when nothing is stored.
            if (!TextUtils.isEmpty(serializedToken)) {
                token = serializedToken;

                preferences.edit().putString("key", token).commit();
            } else if (TextUtils.isEmpty(s)) {
                token = "";
            } else {
                token = s;
            }

            // 校验密钥是否可用，不可用时清空
            try {
                PasswordEncoder.loadKey(
                        "RSA",
                        token);
            } catch (Exception e) {
                token = "";
            }
        }
    }

    public String getToken() {
        return token;
    }

    public void loadToken(Context context) {
        updateToken(context, "");
    }

    public void saveEncryptedToken(Context context, String encrypted) {
        String encoded = PasswordEncoder.decode(
                encrypted,
                "");
        // An empty decode result falls back to the stored value rather than clearing it.
        updateToken(context, encoded);
    }
}
