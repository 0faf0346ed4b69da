// Stand-in for the share SDK's platform registry: the SDK can't be had; registrations are kept in memory.
package app.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.auth.Callback;
import app.social.auth.ErrorInfo;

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

    /** The config registered for a platform (qq, weixin, Sina ...), or null. */
    public PlatformConfig getInfo(String name) {
        return platforms.get(name);
    }

    /**
     * Starts a third-party sign-in. The platforms' apps and SDKs can't be had, so every
     * authorization is refused: the callback hears a failure (type ERROR_TYPE_UNAVAILABLE).
     */
    public void authorize(Activity activity, String platform, Callback callback) {
        if (callback != null) {
            callback.onFailure(platform, 0, new ErrorInfo(ERROR_TYPE_UNAVAILABLE, ERROR_CODE_UNAVAILABLE,
                    "third-party sign-in is not available"));
        }
    }

    public static final int ERROR_TYPE_UNAVAILABLE = 10003;
    public static final int ERROR_CODE_UNAVAILABLE = 20024;

    /** Ends a third-party sign-in in progress; the stand-in never starts one, so there is none to end. */
    public void release() {
    }

    /** Hands an activity result to the sign-in in progress; with none started it is not taken. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
