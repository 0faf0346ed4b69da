package app.common.util;

import android.content.res.Resources;

/**
 * Screen size conversions that need no Context: they use the system display metrics.
 */
public class ScreenUtil {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
