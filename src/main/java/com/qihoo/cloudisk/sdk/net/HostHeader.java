package com.qihoo.cloudisk.sdk.net;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Block requests name their server in the "key.server.host" header: the Base64 of a ServerHost JSON
 * ({"host":"...","isHttps":0|1,...}). {@link #route} moves such a request to that host and drops the
 * header; other requests pass unchanged.
 */
public final class HostHeader {
    public static final String HEADER = "key.server.host";

    private HostHeader() {
    }

    public static Request route(Request request) {
        String value = request.header(HEADER);
        if (value == null) {
            return request;
        }
        Request.Builder builder = request.newBuilder().removeHeader(HEADER);
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(value, Base64.DEFAULT)));
            String host = json.optString("host");
            if (!TextUtils.isEmpty(host)) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(json.optInt("isHttps") == 1 ? "https" : "http")
                        .host(host)
                        .build();
                builder.url(url);
            }
        } catch (Exception e) {
            // not a host description: the request keeps its URL
        }
        return builder.build();
    }
}
