package d.e.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The screen's current rotation in degrees.
 */
public class DisplayUtils {

    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
