package d.e.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Reads the heights of the system bars and the navigation mode from the system's own resources.
 */
public class StatusBarHelper {
    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public int getNavigationBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    /** The system's navigation mode: 0 three buttons, 1 two buttons, 2 gestures. */
    public int getNavigationBarMode() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_navBarInteractionMode", "integer", "android");
        return id > 0 ? res.getInteger(id) : 0;
    }

    private int systemDimen(String name) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
