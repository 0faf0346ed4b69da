package com.qihoo.cloudisk.sdk.net.traffic;

import java.nio.charset.Charset;

/**
 * Content types and charset of the request bodies built by the sdk.net converters.
 */
public final class MediaTypes {
    public static final String JSON = "application/json; charset=UTF-8";
    public static final String PLAIN_TEXT = "text/plain; charset=UTF-8";
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private MediaTypes() {
    }
}
