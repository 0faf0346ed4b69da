// Stand-in for the DLNA (Platinum UPnP) library's logger: writes to the Android log.
package com.qihoo.livecloud.projectionscreen.dlna.platinum.utils;

import android.util.Log;

public final class ScreenCastLogger {
    private ScreenCastLogger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
