package app.cloud.client.video;

import android.content.Context;
import android.os.PowerManager;

import com.qihoo.cloudisk.App;

/** Keeps the screen on while a video plays, and lets it sleep again when playback stops. */
public class ScreenKeeper {
    private static ScreenKeeper instance;
    private final PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    private ScreenKeeper(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cloudisk:video");
        wakeLock.setReferenceCounted(false);
    }

    public static synchronized ScreenKeeper getInstance() {
        if (instance == null) {
            instance = new ScreenKeeper(App.getInstance());
        }
        return instance;
    }

    public void keepScreenOn() {
        wakeLock.acquire();
    }

    public void allowSleep() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
