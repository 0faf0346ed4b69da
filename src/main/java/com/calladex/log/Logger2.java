package com.calladex.log;

import android.util.Log;

public class Logger2 {

    /**
     * Forwards to Log.d with the tag and message unchanged.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
