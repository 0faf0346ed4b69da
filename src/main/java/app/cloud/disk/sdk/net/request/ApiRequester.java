package app.cloud.disk.sdk.net.request;

import android.text.TextUtils;

import app.manager.GlobalManager;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

/**
 * Supplies the signed-in user's values for each API request. Subclasses (EnterpriseParamsInterceptor)
 * read them from their own account source; this default reads GlobalManager's current user, which
 * the sign-in and the token refresh (TaskMonitor) set.
 */
public class ApiRequester {
    public static SDKUser getUser() {
        return GlobalManager.getInstance().getCurrentUser();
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
