package app.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Locale;

import app.common.util.ScreenUtil;

/**
 * Reading-screen helpers: the window's screen brightness on the 0..255 scale that the reader's
 * settings keep, plus the small number and size formatting the reader views use.
 */
public class BrightnessUtil {
    private static final int MAX = 255;

    public static String format(String pattern, Object... args) {
        return String.format(Locale.getDefault(), pattern, args);
    }

    public static int dpToPx(float dp) {
        return Math.round(ScreenUtil.dpToPx(dp));
    }

    /** The window's own brightness when one is set, else the system setting. */
    public static float getScreenBrightness(Activity activity) {
        float own = activity.getWindow().getAttributes().screenBrightness;
        if (own >= 0) {
            return own * MAX;
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return MAX / 2f;
        }
    }

    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.screenBrightness = Math.max(1, Math.min(MAX, brightness)) / (float) MAX;
        activity.getWindow().setAttributes(attrs);
    }

    public static void setBrightness(Activity activity, int brightness) {
        setScreenBrightness(activity, brightness);
    }

    public static void useSystemBrightness(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(attrs);
    }
}
