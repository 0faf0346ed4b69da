/*
 * Puts the app behind a four-digit PIN when it comes back from the background or has been idle.
 * registerLockCallbacks hooks the activity lifecycle. A stop sets lockRequired when no started
 * activity remains or the screen is off, and a resume launches InputPasswordActivity when
 * lockRequired is set or the timeout has passed since the last pause or resume. The PIN is kept
 * only as a salted MD5 hash in app prefs, and locking applies only when a user is logged in and a
 * hash is saved.
 */
package com.qihoo.cloudisk.function.set.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.account.LoginActivity;
import com.qihoo.cloudisk.function.set.lock.activity.InputPasswordActivity;
import com.qihoo.cloudisk.sdk.AppPrefs;
import com.qihoo.cloudisk.accountlib.util.Md5Util;
import com.qihoo.cloudisk.sdk.core.util.MediaFileUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.videoplayer.VideoPlayerActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenLockManager {
    /**
     * codeKey entries are deleted whenever a hash is saved or cleared, or found by hasPassword, so
     * only passwordKey lasts.
     */
    public static String codeKey = "PARAM_SCREEN_LOCK_CODE";
    public static String validKey = "PARAM_SCREEN_LOCK_VALID";
    public static String passwordKey = "param_screen_lock_code_v2";
    /**
     * Goes on both ends of the PIN before hashing, so changing it makes every stored hash fail to
     * match.
     */
    public static String passwordSalt = "PASSWORD_SALT_PLACEHOLDER";
    /**
     * 600000 ms is ten minutes.
     */
    private static long timeoutMillis = 600000L;
    /**
     * Starts true, so the first counted resume after launch asks for the PIN when one exists.
     */
    public static final AtomicBoolean lockRequired = new AtomicBoolean(true);
    public static final AtomicBoolean lockDismissed = new AtomicBoolean(false);
    /**
     * While set, resumes clear lockRequired and skip every other check, which also cancels a lock
     * set by an earlier stop.
     */
    private static final AtomicBoolean lockSuspended = new AtomicBoolean(false);
    private static long lastActiveTime;
    /**
     * Raised on each start and lowered on each stop; zero or less means no activity is started.
     */
    private static int startedActivityCount = 0;

    public static void onAppResumed(Activity activity) {
        long resumeTime;
        // lastActiveTime is overwritten at once, so even exempt or suspended resumes reset the
        // idle clock; foreTime keeps the earlier value for the timeout test.
        long foreTime = lastActiveTime;
        resumeTime = lastActiveTime = System.currentTimeMillis();
        if (lockSuspended.get()) {
            lockRequired.set(false);
            return;
        }
        if (isExemptActivity(activity)) {
            return;
        }

        if (!hasPassword()) {
            return;
        }
        // A lock already set at startup or by onAppStopped applies whatever the elapsed time.
        if (lockRequired.get()) {
            InputPasswordActivity.launch(activity);
            return;
        }
        // Lock again when the clock went back or the timeout has passed
        if (resumeTime < foreTime || (resumeTime - foreTime) > timeoutMillis) {
            // A pause at t and a resume at t+601000 ms is over 600000 and locks; a resume at
            // exactly t+600000 does not.
            lockRequired.set(true);
            InputPasswordActivity.launch(activity);
        }
    }

    public static void onAppStopped(Activity activity) {
        if (!hasPassword()) {
            return;
        }
        // The count is lowered before this runs. Stopping the last started activity leaves zero
        // and sets the lock, while moving from A to B starts B before A stops, so the count stays
        // at 1 or more.
        if (shouldRequireLock(activity)) {
            lockRequired.set(true);
        }
    }

    public static void suspendLock() {
        lockSuspended.set(true);
    }

    public static void resumeLock() {
        lockSuspended.set(false);
    }

    private static boolean isExemptActivity(Activity activity) {
        // The PIN screen is exempt so its own resume does not launch it again; splash and video
        // players are also skipped, and a plugin player is matched by its class name.
        if (activity instanceof SplashActivity) {
            return true;
        }
        if (activity instanceof InputPasswordActivity) {
            return true;
        }
        if (activity instanceof VideoPlayerActivity) {
            return true;
        }
        Class<? extends Activity> cls = activity.getClass();
        if (TextUtils.equals(cls.getName(), "com.qvod.plugin.for_360yunpan.activity.PluginPlayerActivity")) {
            return true;
        }
        return false;
    }

    private static boolean shouldRequireLock(Context context) {
        // Also locks when the screen went off, for example the power button pressed while an
        // activity is in front.
        return startedActivityCount <= 0 || !isScreenOn(context);
    }

    public static String hashPassword(String password) {
        // For PIN 1234 the digest input is salt + "1234" + salt.
        return Md5Util.md5(passwordSalt + password + passwordSalt);
    }

    public static boolean verifyPassword(String password) {
        boolean success = false;
        try {
            // Only a 4-character input is hashed; anything else, or any exception, returns false.
            if (password != null && !password.equals("") && password.length() == 4) {
                GlobalManager.getInstance();
                String oldPassword = GlobalManager.getSdkContext().prefs.getString(passwordKey, "");
                String inputPassword = hashPassword(password);
                if (inputPassword.equals(oldPassword)) {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean savePassword(String password) {
        boolean success = false;
        try {

            GlobalManager.getInstance();
            final AppPrefs prefs = GlobalManager.getSdkContext().prefs;
            // A four-digit PIN stores its hash, drops codeKey and sets validKey. A null or empty
            // input removes all three keys, which turns the lock off. Anything else, such as 12a4
            // or 12345, changes nothing and returns false.
            if (password != null && password.length() == 4 && MediaFileUtils.isDigitsOnly(password)) {
                String hashPassword = hashPassword(password);
                prefs.putString(passwordKey, hashPassword);
                prefs.remove(codeKey);
                prefs.putBoolean(validKey, true);
                success = true;
            } else if (password == null || password.equals("")) {
                prefs.remove(passwordKey);
                prefs.remove(codeKey);
                prefs.remove(validKey);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean hasPassword() {
        // A logged-out user never gets a lock, whatever is stored.
        if (!GlobalManager.getInstance().isLoggedIn()) {
            return false;
        }
        final AppPrefs prefs = GlobalManager.getSdkContext().prefs;
        if (prefs == null) {
            return false;
        }
        String password = prefs.getString(passwordKey, "");
        String oldPassword = prefs.getString(codeKey, "");
        boolean hasPassword = !TextUtils.isEmpty(password);
        // Removes a leftover codeKey entry once a hash exists.
        if (hasPassword && !TextUtils.isEmpty(oldPassword)) {
            prefs.remove(codeKey);
        }
        return hasPassword;
    }

    public static final boolean isScreenOn(Context context) {
        boolean screenOn;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 on; older devices use isScreenOn.
        if (Build.VERSION.SDK_INT < 20) {
            screenOn = pm.isScreenOn();
        } else {
            screenOn = pm.isInteractive();
        }
        return screenOn;
    }

    public static void registerLockCallbacks(Application app) {
        // Registration starts from zero started activities.
        startedActivityCount = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count left at zero or below is reset to 1 instead of being incremented.
                startedActivityCount = startedActivityCount > 0 ? startedActivityCount + 1 : 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Splash and login screens skip the resume and stop hooks, but they still change
                // the count and stamp the idle clock.
                if (!isSplashOrLogin(activity)) {
                    onAppResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Every pause stamps the idle clock, so the timeout runs from the last pause, not
                // the last resume.
                lastActiveTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (!isSplashOrLogin(activity)) {
                    onAppStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            private boolean isSplashOrLogin(Activity activity) {
                if (activity instanceof SplashActivity) {
                    return true;
                }
                if (activity instanceof LoginActivity) {
                    return true;
                }
                return false;
            }

        });
    }
}
