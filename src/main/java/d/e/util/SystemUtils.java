/*
 * Applies window and status bar settings, converts dp to pixels and fires a short vibration.
 * applyImmersiveUi sets layout flags by API level and, for one named brand, also calls
 * setStatusBarDarkMode, which reaches a vendor window flag through reflection.
 */
package d.e.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUtils {
    /**
     * Returns true only when the vendor LayoutParams class, its dark-mode field and the window's
     * setExtraFlags method all resolve and the call succeeds. Any exception is swallowed and false
     * is returned, as it is for a null window.
     */
    public static boolean setStatusBarDarkMode(Window window, boolean darkMode) {
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    public static int dpToPx(Context context, float size) {
        // Rounds up, so 1 dp at density 1.75 gives 2 px, and 30 dp at density 2 gives 60 px.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        // Any running vibration is cancelled before a new 100 ms one starts; on API 21 and later
        // it is tagged as a sonification notification event.
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vibrator.vibrate(100, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build());
        } else {
            vibrator.vibrate(100);
        }
    }

    public static void clearFullscreenFlag(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void applyImmersiveUi(Activity ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = ctx.getWindow();
            View decorView = window.getDecorView();
            int systemUiVisibility;
            // From API 23 the light status bar flag is added for dark icons. Earlier versions get
            // only the stable layout flag, and below API 16 nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                    //兼容小米Android6.0+
                    setStatusBarDarkMode(window, true);
                }
            } else {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }
}
