// Stand-in for the stats (analytics) SDK core (its thread helper stands under this name in the tree): the SDK can't be had; executors are used as given.
package app.stats.sdk.core.thread;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class BaseFragment {
    private BaseFragment() {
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
