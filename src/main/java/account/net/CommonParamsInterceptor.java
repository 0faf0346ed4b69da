package account.net;

import android.text.TextUtils;

import java.io.IOException;

import app.account.AccountManager;
import app.account.SessionManager;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.TokenInfo;
import weltatro.account.model.WeltatroUser;

/**
 * Adds the common parameters of every account request: the app key and channel from the config
 * as query parameters, and the stored login (q, t, qid, eid, token) as the session cookie.
 */
public class CommonParamsInterceptor implements Interceptor {

    public final SessionManager sessionManager;
    public final AccountManager.Config config;

    public CommonParamsInterceptor(SessionManager sessionManager, AccountManager.Config config) {
        this.sessionManager = sessionManager;
        this.config = config;
    }

    public String buildCookie() {
        WeltatroUser user = sessionManager.getSession();
        if (user == null) {
            return "";
        }
        StringBuilder cookie = new StringBuilder();
        BaseLoginInfo info = user.getBaseLoginInfo();
        if (info != null) {
            append(cookie, "q", info.getLoginName());
            append(cookie, "t", info.getLoginType());
            append(cookie, "qid", info.getQid());
        }
        TokenInfo token = user.getLoginInfo();
        if (token != null) {
            append(cookie, "eid", token.enterpriseId);
            append(cookie, "token", token.token);
        }
        return cookie.toString();
    }

    public static void append(StringBuilder cookie, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            cookie.append(name).append('=').append(value).append(';');
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        if (!TextUtils.isEmpty(config.getAppKey())) {
            url.addQueryParameter("appkey", config.getAppKey());
        }
        if (!TextUtils.isEmpty(config.getChannel())) {
            url.addQueryParameter("channel", config.getChannel());
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        String cookie = buildCookie();
        if (!TextUtils.isEmpty(cookie) && request.header("Cookie") == null) {
            builder.header("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
