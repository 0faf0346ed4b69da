/*
 * Holds the mobile and Wi-Fi limits that every SpeedCounter reads, loading them from and saving
 * them to the logged-in session's settings. Values above 2000 or below 0 become 0, which
 * SpeedCounter treats as no limit.
 */
package app.task.net;

import android.text.TextUtils;
import android.util.Base64;

import app.manager.GlobalManager;

public class SpeedStats {

    public static long mobileSpeed;
    public static long wifiSpeed;

    public static void clampStats() {
        if (mobileSpeed > 2000 || mobileSpeed < 0) {
            mobileSpeed = 0;
        }
        if (wifiSpeed > 2000 || wifiSpeed < 0) {
            wifiSpeed = 0;
        }
    }

    /**
     * Without a login the current values are only clamped.
     */
    public static void loadStats() {
        if (GlobalManager.getInstance().isLoggedIn()) {
            mobileSpeed = GlobalManager.getSession().settings.getMobileSpeed();
            wifiSpeed = GlobalManager.getSession().settings.getWifiSpeed();
        }
        clampStats();
    }

    public static void resetStats() {
        mobileSpeed = 0;
        wifiSpeed = 0;
    }

    public static void saveStats() {
        clampStats();
        if (GlobalManager.getInstance().isLoggedIn()) {
            GlobalManager.getSession().settings.setMobileSpeed(mobileSpeed);
            GlobalManager.getSession().settings.setWifiSpeed(wifiSpeed);
        }
    }

    /**
     * Clamps, then saves when logged in; the static values change even without a login.
     */
    public static void setStats(long mobile, long wifi) {
        mobileSpeed = mobile;
        wifiSpeed = wifi;
        clampStats();
        saveStats();
    }

    /**
     * Each argument is Base64-decoded and used only when the text is all digits and parses. An
     * empty argument, non-digit text, an empty decoded string (isDigitsOnly accepts it but
     * parseLong rejects it) or an overflowing number leaves 0.
     */
    public static void setFromBase64(String mobile, String wifi) {
        long mobileVal = 0;
        long wifiVal = 0;
        if (!TextUtils.isEmpty(mobile)) {
            String decoded = new String(Base64.decode(mobile, Base64.DEFAULT));
            if (TextUtils.isDigitsOnly(decoded)) {
                try {
                    mobileVal = Long.parseLong(decoded);
                } catch (NumberFormatException ignored) {}
            }
        }
        if (!TextUtils.isEmpty(wifi)) {
            String decoded = new String(Base64.decode(wifi, Base64.DEFAULT));
            if (TextUtils.isDigitsOnly(decoded)) {
                try {
                    wifiVal = Long.parseLong(decoded);
                } catch (NumberFormatException ignored) {}
            }
        }
        setStats(mobileVal, wifiVal);
    }
}
