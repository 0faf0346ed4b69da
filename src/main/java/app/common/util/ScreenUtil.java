package app.common.util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen size conversions that need no Context: they use the system display metrics.
 */
public class ScreenUtil {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dpToPx((float) dp));
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static boolean isPortrait() {
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
