/*
 * Holds reader preferences in a process-wide singleton loaded from the private "read_setting"
 * SharedPreferences. The constructor reads every key with its default into public fields. Each
 * setter updates its field, then writes and commits synchronously. The getters turn stored values
 * into pixel sizes or list indexes. Colour schemes and page animations are stored by enum ordinal,
 * so the order of the constants must stay fixed.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.qihoo.cloudisk.App;

import app.common.util.ScreenUtil;

public class ReadSettings {


    public static ReadSettings instance;

    /**
     * Each constant carries line, background and text colours as ARGB ints, parsed once when the
     * enum loads; its ordinal is what is saved under "read_mode".
     */
    public enum ColorScheme {
        RH(Color.parseColor("#332b00"), Color.parseColor("#332b00"), Color.parseColor("#ffffe5"), Color.parseColor("#6f564c")),
        HY(Color.parseColor("#252005"), Color.parseColor("#252005"), Color.parseColor("#e5eed1"), Color.parseColor("#6f564c")),
        QS(Color.parseColor("#333c41"), Color.parseColor("#333c41"), Color.parseColor("#e6eff6"), Color.parseColor("#6f564c")),
        FG(Color.parseColor("#372704"), Color.parseColor("#372704"), Color.parseColor("#e4cfb5"), Color.parseColor("#6f564c")),
        WX(Color.parseColor("#252005"), Color.parseColor("#252005"), Color.parseColor("#ffdec3"), Color.parseColor("#6f564c")),
        NIGHT(Color.parseColor("#4C4C4C"), Color.parseColor("#ff4C4C4C"), Color.parseColor("#0d0d0d"), Color.parseColor("#4C4C4C"));

        public final int lineColor, backgroundColor, textColor;

        private ColorScheme(int lineColor, int fillColor, int backgroundColor, int textColor) {
            this.lineColor = lineColor;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }
    }

    /**
     * Saved by ordinal under "key_animation_type"; reordering the constants would change which
     * animation a stored value loads.
     */
    public enum PageAnimation {
        Slide,
        Fangzhen,
        Shangxia,
        None
    }

    public SharedPreferences.Editor editor;

    public int textColor;
    public ColorScheme colorScheme = ColorScheme.RH;
    public float paddingX = 0;
    public float paddingY = 0;
    public int fontSizeLevel;
    public float lineSpacingMulti = 0;
    public float lineSpacingAdd = 0;
    public int screenOffMinutes = 0;
    public boolean nightTheme = false;
    public boolean systemBrightness = true;
    public boolean portrait = true;
    public boolean rotationLock = true;
    public boolean filterAds = true;
    public PageAnimation animation;
    public boolean fullscreen = true; //是否开启阅读全屏模式
    public int brightness;
    public int speakSpeed = 50;
    public int speakRole = 0;
    public boolean volumeKeyPaging = true;

    public ReadSettings() {
        Context app = App.getInstance();
        SharedPreferences sharedPreferences = app.getSharedPreferences("read_setting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        textColor = sharedPreferences.getInt("text_color", Color.rgb(0x33, 0x33, 0x33));
        nightTheme = sharedPreferences.getBoolean("night_theme", false);
        rotationLock = sharedPreferences.getBoolean("key_is_lock_rotaion",true);
        portrait = sharedPreferences.getBoolean("key_is_portrait", true);
        fontSizeLevel = sharedPreferences.getInt("font_size_level", 2);
        lineSpacingMulti = sharedPreferences.getFloat("spacing_multi", 1.2f);
        lineSpacingAdd = sharedPreferences.getFloat("spacing_add", 5);
        volumeKeyPaging = sharedPreferences.getBoolean("use_volume_key", true);
        systemBrightness = sharedPreferences.getBoolean("system_brightness", true);
        screenOffMinutes = sharedPreferences.getInt("screen_offtime_in_minute", 1);
        boolean read_guide_view = sharedPreferences.getBoolean("show_read_guide_view", true);
        // The stored int is used directly as an index, so it must lie within values(); the default
        // is HY.
        colorScheme = ColorScheme.values()[sharedPreferences.getInt("read_mode", ColorScheme.HY.ordinal())];
        paddingX = sharedPreferences.getFloat("padding_x", 20);
        paddingY = sharedPreferences.getFloat("padding_y", 36);
        brightness = sharedPreferences.getInt("brightness", 160);
        // A stored -1 is replaced by 90 and queued on the editor; it is written on the next commit
        // by any setter.
        if (brightness == -1) {
            brightness = 90;
            editor.putInt("brightness", brightness);
        }
        animation = PageAnimation.values()[sharedPreferences.getInt("key_animation_type", PageAnimation.Slide.ordinal())];
        filterAds = sharedPreferences.getBoolean("key_filter_ad",true);
        fullscreen = sharedPreferences.getBoolean("key_reader_fullscreen",true);
        speakSpeed = sharedPreferences.getInt("key_speak_speed", 50);
        speakRole = sharedPreferences.getInt("key_speak_role", 0);
        int showCount = sharedPreferences.getInt("key_chapter_read_count", 0);
        long lastShowTime = sharedPreferences.getLong("key_chapter_read_time", 0);
    }

    /**
     * Lazily builds the singleton under the class lock, so concurrent first calls still create
     * only one instance.
     */
    public static synchronized ReadSettings getInstance() {
        if (instance == null) {
            instance = new ReadSettings();
        }
        return instance;
    }

    public void setNightTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
        editor.putBoolean("night_theme", nightTheme);
        editor.commit();
    }

    public void setFontSizeLevel(int levl) {
        // Levels outside 0..6 are ignored without any write, so the field keeps its last valid
        // value.
        if (levl <= 6 && levl >= 0) {
            this.fontSizeLevel = levl;
            editor.putInt("font_size_level", levl);
            editor.commit();
        }
    }


    public void setScreenOffMinutes(int minutes) {
        this.screenOffMinutes = minutes;
        editor.putInt("screen_offtime_in_minute", minutes);
        editor.commit();
    }

    public void setSystemBrightness(boolean systemBrightness) {
        this.systemBrightness = systemBrightness;
        editor.putBoolean("system_brightness", systemBrightness);
        editor.commit();
    }

    public void setVolumeKeyPaging(boolean volumeKeyPaging) {
        this.volumeKeyPaging = volumeKeyPaging;
        editor.putBoolean("use_volume_key", volumeKeyPaging);
        editor.commit();
    }

    public void setAnimation(PageAnimation val) {
        // An unchanged value skips the disk write.
        if (animation != val) {
            animation = val;
            editor.putInt("key_animation_type", val.ordinal());
            editor.commit();
        }
    }

    public PageAnimation getAnimation() {
        return animation;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * Maps each scheme to a list position, for example FG gives 1 and WX gives 0; NIGHT and
     * anything else fall through to 4, the same as RH.
     */
    public int getReadModeIndex() {
        switch (colorScheme) {
            case RH:
                return 4;
            case HY:
                return 2;
            case QS:
                return 3;
            case FG:
                return 1;
            case WX:
                return 0;
        }
        return 4;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public boolean isRotationLock() {
        return rotationLock;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public int getPaddingX() {
        return (int) ScreenUtil.dpToPx(paddingX);
    }

    public int getPaddingY() {
        return (int) ScreenUtil.dpToPx(paddingY);
    }

    public int getTitleTextSize() {
        // Only levels 0 to 3 have their own sizes; levels 4 to 6 fall back to 10dp, below the 16dp
        // of level 3.
        switch (getFontSizeLevel()) {
            case 0:
                return ScreenUtil.dpToPx(8);
            case 1:
                return ScreenUtil.dpToPx(10);
            case 2:
                return ScreenUtil.dpToPx(12);
            case 3:
                return ScreenUtil.dpToPx(16);
        }
        return ScreenUtil.dpToPx(10);
    }

    public int getBodyTextSize() {
        // Each of the seven levels maps to a body size, for example level 4 gives 24dp; any other
        // value falls back to the level 2 size, 18dp.
        switch (getFontSizeLevel()) {
            case 0:
                return ScreenUtil.dpToPx(14);
            case 1:
                return ScreenUtil.dpToPx(16);
            case 2:
                return ScreenUtil.dpToPx(18);
            case 3:
                return ScreenUtil.dpToPx(22);
            case 4:
                return ScreenUtil.dpToPx(24);
            case 5:
                return ScreenUtil.dpToPx(26);
            case 6:
                return ScreenUtil.dpToPx(28);
        }
        return ScreenUtil.dpToPx(18);
    }

    /**
     * 获取字体大小等级
     */
    public int getFontSizeLevel() {
        return fontSizeLevel;
    }

    public int getLineSpacing() {
        // Levels 2 and 3 get 4dp and 5dp; every other level gets 3dp.
        switch (getFontSizeLevel()) {
            case 2:
                return ScreenUtil.dpToPx(4);
            case 3:
                return ScreenUtil.dpToPx(5);
        }
        return ScreenUtil.dpToPx(3);
    }

    public int getScreenOffMinutes() {
        return screenOffMinutes;
    }

    public int getScreenOffIndex() {
        // Minutes map to a choice index: 1 gives 0, 2 or 3 give 1, 4 or 5 give 2, and 0 gives 3.
        // Any other value is reset to 0 and committed, so this getter can write to storage.
        switch (this.screenOffMinutes) {
            case 0:
                return 3;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 2;
            default:
                setScreenOffMinutes(0);
                return 3;
        }
    }




    public float getLineSpacingAdd() {
        return lineSpacingAdd;
    }

    public float getLineSpacingMulti() {
        return lineSpacingMulti;
    }

    /**
     * 获取文字颜色
     */

    public int getTextColor() {
        return textColor;
    }


    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isNightTheme() {
        return nightTheme;
    }

    public boolean isSystemBrightness() {
        return systemBrightness;
    }

    public boolean isVolumeKeyPaging() {
        return volumeKeyPaging;
    }





    public void setBrightness(int brightness) {
        this.brightness = brightness;
        editor.putInt("brightness", brightness);
        editor.commit();
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        // Saved by ordinal, which the constructor later uses as an index into values().
        editor.putInt("read_mode", colorScheme.ordinal());
        editor.commit();
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        editor.putBoolean("key_reader_fullscreen", fullscreen);
        editor.commit();
    }



    public void setPortrait(boolean portrait) {
        editor.putBoolean("key_is_portrait", portrait);
        editor.commit();
        this.portrait = portrait;
    }


}
