// Stand-in for the stats (analytics) SDK core: the SDK can't be had; logs to android.util.Log, reports every 300 s, uploads allowed.
package app.stats.sdk.core.common;

import android.content.Context;
import android.util.Log;

import app.stats.sdk.core.SdkCore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static long getConfigLong(Context context, SdkCore.Key key) {
        return 300L;
    }

    public static boolean canUpload(Context context) {
        return true;
    }

    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
