/*
 * Supplies the identity that ApiRequester attaches to enterprise requests, all read from the
 * AccountManager singleton on each call. The qid and eid come from getEmail and getUserId, and the
 * cookie header joins up to five key=value; pairs.
 */
package app.enterprise;

import android.text.TextUtils;

import app.cloud.disk.sdk.net.request.ApiRequester;
import app.cloud.client.feature.account.AccountManager;

public class EnterpriseParamsInterceptor extends ApiRequester {
    @Override
    public String getQid(String channel) {
        // The channel argument is not used.
        return AccountManager.getInstance().getEmail();
    }

    @Override
    public String getEid() {
        return AccountManager.getInstance().getUserId();
    }

    @Override
    public String buildCookieHeader() {
        // For example, name "n1", login type "m", qid "10", eid "20" and an empty token give
        // "q=n1;t=m;qid=10;eid=20;". Empty values drop out, and each kept pair ends with a
        // semicolon.
        StringBuffer buffer = new StringBuffer();
        this.appendParam(buffer, "q", AccountManager.getInstance().getUserName());
        this.appendParam(buffer, "t", AccountManager.getInstance().getPhone());
        this.appendParam(buffer, "qid", AccountManager.getInstance().getEmail());
        this.appendParam(buffer, "eid", AccountManager.getInstance().getUserId());
        this.appendParam(buffer, "token", AccountManager.getInstance().getAccessToken());
        return buffer.toString();
    }

    public final void appendParam(StringBuffer buffer, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            buffer.append(key).append("=").append(value).append(";");
        }
    }
}
