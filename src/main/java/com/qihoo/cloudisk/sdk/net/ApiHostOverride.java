package com.qihoo.cloudisk.sdk.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one place where the server address of every request can be replaced: when the system property
 * {@value #PROPERTY} holds an address such as "http://127.0.0.1:8080", every API base URL and every
 * block host (the "key.server.host" routes) is sent there, keeping path and query. Unset, requests go
 * where the code sends them. Every OkHttpClient the network layer builds carries {@link #interceptor()}.
 */
public final class ApiHostOverride {
    public static final String PROPERTY = "cloudisk.api.server";

    private static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = rewrite(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    };

    private ApiHostOverride() {
    }

    /** The configured address, or null. */
    public static HttpUrl target() {
        String value = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return HttpUrl.parse(value.trim());
    }

    public static HttpUrl rewrite(HttpUrl url) {
        HttpUrl target = target();
        if (target == null || url == null) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /** Base URL for a Retrofit builder: the configured address with the base URL's path. */
    public static String baseUrl(String baseUrl) {
        HttpUrl parsed = HttpUrl.parse(baseUrl);
        return parsed == null ? baseUrl : rewrite(parsed).toString();
    }

    public static Interceptor interceptor() {
        return INTERCEPTOR;
    }

    /** Adds the rewriting interceptor as the last application interceptor. */
    public static OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        if (!builder.interceptors().contains(INTERCEPTOR)) {
            builder.addInterceptor(INTERCEPTOR);
        }
        return builder;
    }
}
