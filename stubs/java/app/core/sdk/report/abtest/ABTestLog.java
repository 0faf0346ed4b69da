// Stand-in for the analytics SDK's AB-test log (the SDK is not in the tree): writes to the Android log.
package app.core.sdk.report.abtest;

import android.util.Log;

public final class ABTestLog {
    private static final String TAG = "ABTest";

    private ABTestLog() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
