// Stand-in for the analytics SDK's page tracker: the SDK can't be had; page events are dropped.
package app.core.stats.page;

import android.app.Activity;

public final class PageTracker {
    private PageTracker() {
    }

    public static void onPageStart(Activity activity, String pageName) {
    }

    public static void onPageEnd(Activity activity, String pageName) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
