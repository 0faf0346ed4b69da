package account.ui.helper;

import android.content.Context;
import android.content.res.Configuration;

/** Screen facts the account hosts size their panels by. */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True on large screens (smallest width 600dp or more), where the pages may turn sideways. */
    public static boolean supportsLandscape(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }
}
