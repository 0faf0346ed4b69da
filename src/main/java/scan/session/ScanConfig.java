/*
 * Process-wide scan settings kept in static fields. init loads the native library first, then
 * stores the cache directory, page limit and string resolver that ScanSession consults.
 */
package scan.session;

import android.content.Context;

import app.scan.geometry.NativeLoader;

import d.e.util.Logger2;

public class ScanConfig {
    public static String cacheDir;
    public static StringResolver callback;
    /**
     * Stays 10 until init supplies another value.
     */
    public static int pageLimit = 10;
    public static void init(Context context, String cacheDir, int pageLimit, StringResolver callback) {
        NativeLoader.loadNative();
        ScanConfig.cacheDir = cacheDir;
        ScanConfig.pageLimit = pageLimit;
        ScanConfig.callback = callback;
    }

    public static void setDebug(boolean debug) {
        Logger2.setEnabled(debug);
    }

}
