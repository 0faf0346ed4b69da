package app.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while the reader is used: start(ms) holds a screen wake lock for that long,
 * after which the system's own screen-off timeout applies again.
 */
public class ScreenOffTimer {
    private final PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public ScreenOffTimer(Context context, String tag) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);
        wakeLock.setReferenceCounted(false);
    }

    public void start(long timeoutMs) {
        wakeLock.acquire(timeoutMs);
    }

    public void pause() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void cancel() {
        pause();
    }
}
