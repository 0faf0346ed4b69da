// Stand-in for the stats (analytics) SDK core: the SDK can't be had; nothing is collected, so nothing is pending.
package app.stats.sdk.core.common;

import android.content.Context;

public final class ReportData {
    private ReportData() {
    }

    public static void collect(Context context) {
    }

    public static boolean hasPending(Context context) {
        return false;
    }
}
