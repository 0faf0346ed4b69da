package com.qihoo.cloudisk.sdk.net.retry;

import android.text.TextUtils;

import app.cloud.disk.sdk.net.request.ApiRequester;

import com.qihoo.cloudisk.sdk.net.HostHeader;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor of the sdk.net clients: sends the request to the block host named in the
 * "key.server.host" header (if any) and adds the session cookie of its requester.
 */
public class HostInterceptor implements Interceptor {
    public final ApiRequester requester;

    public HostInterceptor() {
        this(new ApiRequester());
    }

    public HostInterceptor(ApiRequester requester) {
        this.requester = requester;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = HostHeader.route(chain.request());
        String cookie = requester.buildCookieHeader();
        if (!TextUtils.isEmpty(cookie) && request.header("Cookie") == null) {
            request = request.newBuilder().header("Cookie", cookie).build();
        }
        return chain.proceed(request);
    }
}
