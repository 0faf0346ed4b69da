/*
 * Sends every LogBackend call to the android.util.Log method of the same severity, passing tag and
 * message through unchanged.
 */
package com.qihoo.cloudisk.utils.log;

import android.util.Log;

/**
 * 输出到Logcat
 */
class AndroidLogBackend implements LogBackend {
    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void wtf(String tag, String message) {
        // Log.wtf reports a should-never-happen condition, and depending on system settings it can
        // also end the process.
        Log.wtf(tag,message);
    }
}
