// Stand-in for the stats (analytics) SDK core: the SDK can't be had; uploads send nothing.
package app.stats.sdk.core.net;

import android.content.Context;

public final class Uploader {
    public static Uploader instance;

    private Uploader() {
    }

    public static boolean isDisabled(Context context) {
        return false;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Uploader();
        }
    }

    public void upload() {
    }
}
