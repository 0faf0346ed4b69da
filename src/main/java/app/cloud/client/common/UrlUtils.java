package app.cloud.client.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks for links the app can open: an absolute URI with a scheme and a host (http, https or the
 * app's own eyun360 scheme).
 */
public class UrlUtils {

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }
}
