// Stand-in for the stats (analytics) SDK core: the SDK can't be had; data files live in the app's files dir, max gap 30 s.
package app.stats.sdk.core.common;

import android.content.Context;

import java.io.File;

public final class EpubUtils {
    private EpubUtils() {
    }

    public static long getMaxGap(Context context) {
        return 30L;
    }

    public static String getDataPath(Context context, String name) {
        return new File(context.getFilesDir(), "stat_" + name).getPath();
    }
}
