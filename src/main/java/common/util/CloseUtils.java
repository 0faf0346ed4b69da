package common.util;

import java.net.HttpURLConnection;

/**
 * Releases connections; null is allowed.
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    public static void close(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
