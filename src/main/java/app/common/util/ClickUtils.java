package app.common.util;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public final class ClickUtils {

    /**
     * Taps closer together than this count as one.
     */
    private static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime;

    private ClickUtils() {
    }

    /**
     * True when the previous accepted tap was less than 500 ms ago; otherwise records this tap
     * and returns false.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
