package net.dalvebex;

import java.nio.charset.Charset;

/**
 * Content types and charset of the request bodies built by the app.net.convert converters.
 */
public final class ApiConstants {
    public static final String JSON_MEDIA_TYPE = "application/json; charset=UTF-8";
    public static final String SCALAR_MEDIA_TYPE = "text/plain; charset=UTF-8";
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private ApiConstants() {
    }
}
