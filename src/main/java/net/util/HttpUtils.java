package net.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading helpers of the HttpURLConnection requests.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The whole stream as bytes; null when reading fails.
     */
    public static byte[] readBytes(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Response header names mapped to their first value; the status line (null name) is left out.
     */
    public static Map<String, String> getResponseHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new HashMap<>();
        Map<String, List<String>> fields = conn.getHeaderFields();
        if (fields == null) {
            return headers;
        }
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }

    /**
     * The server reports errors (errno and the like) in response headers, so this is the header
     * map; callers pick the keys they need.
     */
    public static Map<String, String> getErrorInfo(HttpURLConnection conn) {
        return getResponseHeaders(conn);
    }
}
