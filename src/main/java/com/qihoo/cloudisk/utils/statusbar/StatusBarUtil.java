/*
 * Switches the status bar of the current activity window between dark and light icons.
 * setDarkStatusBar first handles ZUK devices on Android 5.x and 6.x by clearing the window's
 * system-bar-background flag and stopping there. Otherwise it picks one method by the ROM type
 * that RomUtil reports. Three vendor methods reach private window fields or methods through
 * reflection and return false when a reflective step throws; the system method uses the public
 * light-status-bar flag.
 */
package com.qihoo.cloudisk.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * the utils for preset icon color in status bar.
 */
public class StatusBarUtil {

    /**
     * set statusBar dark when screen is bright Color
     *
     * @param activity current screen activity
     * @param dark whether dark
     */
    public static void setDarkStatusBar(Activity activity, boolean dark) {

        // API levels 21 to 23 only; on this path the dark argument is ignored.
        if (isZukDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            return;
        }

        switch (RomUtil.getRomType()) {
            // MIUI
            case 1:
                setMiuiDarkIcon(activity, dark);
                break;
            // Flyme
            case 2:
                setMeizuDarkIcon(activity, dark);
                break;
            // ColorOS
            case 3:
                setColorOsDarkIcon(activity, dark);
                break;
            // system light status bar flag
            case 4:
                setSystemUiDarkIcon(activity, dark);
                break;

            // Any other ROM type leaves the status bar unchanged.
            default:
                break;
        }
    }

    private static boolean isZukDevice() {
        // Matches only "ZUK" or "zuk" in the brand, not mixed case.
        return Build.BRAND.contains("ZUK") || Build.BRAND.contains("zuk");
    }

    /**
     * MIUI: 通过Extra Flags设置状态栏深色图标
     */
    private static boolean setMiuiDarkIcon(Activity activity, boolean dark) {
        //私有接口, 反射获得追加Extra Flags的方法
        Window window = activity.getWindow();
        Class clazz = window.getClass();
        try {
            // The flag is a static field, so the argument passed to getInt is ignored.
            Class layoutPrarams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field extraFlagField = layoutPrarams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = extraFlagField.getInt(layoutPrarams);
            // setExtraFlags takes a value and a mask. The mask limits the change to the dark-mode
            // bit, which the value sets for dark and clears with 0 for light.
            Method extraFlag = clazz.getMethod("setExtraFlags", int.class, int.class);
            // 设置Extra Flags切换状态栏深色图标
            extraFlag.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 手机顶部状态栏文字颜色修改
     *
     * @param dark     为true则变为黑色字体
     */
    private static boolean setMeizuDarkIcon(Activity activity, boolean dark) {

        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meiZuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");

                darkFlag.setAccessible(true);
                meiZuFlags.setAccessible(true);

                // The bit is a static constant read with a null target, while meizuFlags is read
                // from this window's own LayoutParams.
                int bit = darkFlag.getInt(null);
                int value = meiZuFlags.getInt(lp);

                // Only the dark bit changes: with value 0b0100 and bit 0b0010, dark gives 0b0110
                // and light gives 0b0100.
                if (dark) {//状态栏字体变成深色
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meiZuFlags.setInt(lp, value);
                // Changing the field has no effect until setAttributes hands the LayoutParams back
                // to the window.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * ColorOS 修改状态栏字体颜色为黑色
     */
    private static boolean setColorOsDarkIcon(Activity activity, boolean iconOrTextDark){
        boolean result = false;
        if(activity != null){
            try{
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = lp.getClass().getDeclaredField("statusbarIconColor");
                darkFlag.setAccessible(true);
                // Writes 0 when dark icons are asked for and 1 otherwise, then applies the change
                // through setAttributes.
                darkFlag.setInt(lp, iconOrTextDark ? 0 : 1);
                activity.getWindow().setAttributes(lp);
                result = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return result;
    }

    private static void setSystemUiDarkIcon(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();

        // setSystemUiVisibility replaces the whole flag set, so the dark request leaves only the
        // light-status-bar flag and 0 clears every system UI flag on the decor view.
        if (dark) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(0);
        }
    }
}
