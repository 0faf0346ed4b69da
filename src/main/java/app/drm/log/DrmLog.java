/*
 * Thin wrapper that sends messages to Android's Log at debug level.
 */
package app.drm.log;

import android.util.Log;

public class DrmLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

}
