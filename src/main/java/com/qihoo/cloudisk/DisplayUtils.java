package com.qihoo.cloudisk;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp/sp to pixel conversions.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Rounded to the nearest pixel, e.g. 10dp on a 1.5 density screen gives 15.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
