/*
 * Static methods pass a tag and message to android.util.Log, one method per priority level.
 */
package com.calladex.log;

import android.util.Log;

public class Logger2 {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Despite its name, log writes at verbose priority.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
