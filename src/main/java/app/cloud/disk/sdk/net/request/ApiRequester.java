package app.cloud.disk.sdk.net.request;

import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

/**
 * Supplies the signed-in user's values for each API request. Subclasses (EnterpriseParamsInterceptor)
 * read them from their own account source; this default reads the user that GlobalManager.setUser
 * (sign-in, token refresh) hands over.
 */
public class ApiRequester {
    private static volatile SDKUser user;

    /** Called by GlobalManager.setUser; null when nobody is signed in. */
    public static void setUser(SDKUser current) {
        user = current;
    }

    public static SDKUser getUser() {
        return user;
    }

    public String getQid(String channel) {
        SDKUser current = getUser();
        return current != null ? current.qid : "";
    }

    public String getEid() {
        SDKUser current = getUser();
        return current != null ? current.eid : "";
    }

    public String getToken() {
        SDKUser current = getUser();
        return current != null ? current.token : "";
    }

    /** "qid=..;eid=..;token=..;" with empty values left out, or "" when nobody is signed in. */
    public String buildCookieHeader() {
        StringBuffer buffer = new StringBuffer();
        append(buffer, "qid", getQid(null));
        append(buffer, "eid", getEid());
        append(buffer, "token", getToken());
        return buffer.toString();
    }

    private static void append(StringBuffer buffer, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            buffer.append(key).append("=").append(value).append(";");
        }
    }
}
