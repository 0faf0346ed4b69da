// Stand-in for the stats (analytics) SDK core's thread helper: the SDK can't be had; executors are used as given.
package app.stats.sdk.core.thread;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class StatsThreadHelper {
    private StatsThreadHelper() {
    }

    public static void init(Context context) {
    }

    public static ExecutorService wrap(ExecutorService executor) {
        return executor;
    }

    public static ScheduledExecutorService wrapScheduled(ScheduledExecutorService executor) {
        return executor;
    }
}
