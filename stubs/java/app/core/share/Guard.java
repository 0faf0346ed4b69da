// Stand-in for the share SDK's platform registry: the SDK can't be had; registrations are kept in memory.
package app.core.share;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class Guard {
    private static Guard instance;
    private final Map<String, PlatformConfig> platforms = new HashMap<>();
    private final Map<String, String> callbackActivities = new HashMap<>();

    private Guard() {
    }

    public static synchronized Guard getInstance(Context context) {
        if (instance == null) {
            instance = new Guard();
        }
        return instance;
    }

    public void registerPlatform(String name, PlatformConfig config, String callbackActivity, boolean debug) {
        platforms.put(name, config);
        callbackActivities.put(name, callbackActivity);
    }

    /** Ends a third-party sign-in in progress; the stand-in never starts one, so there is none to end. */
    public void release() {
    }

    /** Hands an activity result to the sign-in in progress; with none started it is not taken. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
