package net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a form body from parameters, e.g. {a=1, b=x y} gives "a=1&b=x+y".
 */
public final class ParamEncoder {

    private ParamEncoder() {
    }

    /**
     * An empty or null map gives "". An unknown encoding falls back to UTF-8.
     */
    public static String encode(Map<String, String> params, String encoding) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encodePart(entry.getKey(), encoding)).append('=')
                    .append(encodePart(entry.getValue() == null ? "" : entry.getValue(), encoding));
        }
        return sb.toString();
    }

    private static String encodePart(String value, String encoding) {
        try {
            return URLEncoder.encode(value, encoding == null ? "UTF-8" : encoding);
        } catch (UnsupportedEncodingException e) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }
}
