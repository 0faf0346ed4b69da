package com.qihoo.cloudisk.sdk.net.http;

import java.io.IOException;

import net.dalvebex.TrackedResponseBody;

import okhttp3.ResponseBody;

/**
 * Response body whose bytes are counted as downloaded traffic while read.
 */
public class WrappedResponseBody extends TrackedResponseBody {
    public WrappedResponseBody(ResponseBody body) {
        super(body);
    }
}
