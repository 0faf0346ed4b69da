/*
 * Holds the reader's display and behavior preferences as one process-wide instance. Values are
 * loaded once from the "read_setting" SharedPreferences file when getInstance first runs, then
 * served from fields. Setters update their field and write back through one shared editor with
 * commit, which blocks until the write finishes. Color mode and page animation are stored as enum
 * ordinals and mapped back through values(), so their constant order must stay stable. Several
 * getters turn the stored font-size level into pixel sizes via ScreenUtil.dpToPx.
 */
package com.privelin.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.qihoo.cloudisk.App;
import app.common.util.ScreenUtil;

public class ReadSetting {

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        // Skips the write when the type is unchanged; enum constants compare correctly by
        // reference.
        if (this.animationType != animationType) {
            this.animationType = animationType;
            editor.putInt("key_animation_type", animationType.ordinal());
            editor.commit();
        }
    }

    /**
     * Stored by ordinal; with no saved key the constructor loads index 0, Slide.
     */
    public enum AnimationType {
        Slide,
        Fangzhen,
        Shangxia,
        None
    }


    /**
     * Each constant holds ARGB ints parsed from hex; six-digit strings give fully opaque colors.
     * The constructor takes text color first and background third, which differs from the field
     * declaration order. id is 0 for every constant.
     */
    public static enum ColorMode {
        RH(Color.parseColor("#332b00"), Color.parseColor("#332b00"), Color.parseColor("#ffffe5"),
                Color.parseColor("#6f564c"), 0),
        HY(Color.parseColor("#252005"), Color.parseColor("#252005"), Color.parseColor("#e5eed1"),
                Color.parseColor("#6f564c"), 0),
        QS(Color.parseColor("#333c41"), Color.parseColor("#333c41"), Color.parseColor("#e6eff6"),
                Color.parseColor("#6f564c"), 0),
        FG(Color.parseColor("#372704"), Color.parseColor("#372704"), Color.parseColor("#e4cfb5"),
                Color.parseColor("#6f564c"), 0),
        WX(Color.parseColor("#252005"), Color.parseColor("#252005"), Color.parseColor("#ffdec3"),
                Color.parseColor("#6f564c"), 0),
        NIGHT(Color.parseColor("#4C4C4C"), Color.parseColor("#ff4C4C4C"), Color.parseColor("#0d0d0d"),
                Color.parseColor("#4C4C4C"), 0);
        public final int BgColor;
        public final int TextColor;
        public final int TextMarkColor;
        public final int HAndfColor;
        public final int id;

        ColorMode(int textColor, int textMarkColor, int bgColor, int HAndfColor, int id) {
            TextColor = textColor;
            TextMarkColor = textMarkColor;
            BgColor = bgColor;
            this.HAndfColor = HAndfColor;
            this.id = id;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    private int textColor;

    private ColorMode colorMode = ColorMode.RH;
    private float paddingX = 0;
    private float paddingY = 0;
    private boolean keyIsPortrait = true;
    private boolean keyIsLockRotation = true;
    private int fontSizeLevel;
    private float spacingMulti = 0;
    private float spacingAdd = 0;
    private boolean useVolumeKey = true;
    private int screenOffTimeMinutes = 0;
    private boolean showReadGuide = true;
    /**
     * Field initializers run before the constructor body, so App.getInstance() must already return
     * the application when getInstance is first called.
     */
    private SharedPreferences preferences = App.getInstance().getSharedPreferences("read_setting", Context.MODE_PRIVATE);
    /**
     * One editor serves every write; each commit also flushes anything put earlier without a
     * commit, such as the brightness reset queued in the constructor.
     */
    private SharedPreferences.Editor editor = preferences.edit();
    private int brightness;
    private boolean keyFilterAd = true;
    private boolean keyReaderFullscreen = true;
    private int speakSpeed = 50;
    private int speakRole = 0;
    private int reservedA = 0;
    private int reservedB = 0;
    private boolean nightTheme = false;
    private boolean systemBrightness = true;
    private AnimationType animationType;

    private int chapterReadCount = 0;
    private long chapterReadTime = 0;

    private static ReadSetting instance;

    /**
     * Synchronized so concurrent first calls create a single instance; that first call does the
     * preference reads.
     */
    public synchronized static ReadSetting getInstance() {
        if (null == instance) {
            instance = new ReadSetting();
        }
        return instance;
    }

    private ReadSetting() {
        textColor = preferences.getInt("text_color", Color.rgb(51, 51, 51));
        nightTheme = preferences.getBoolean("night_theme", false);
        systemBrightness = preferences.getBoolean("system_brightness", systemBrightness);
        keyIsLockRotation = preferences.getBoolean("key_is_lock_rotaion", keyIsLockRotation);
        keyIsPortrait = preferences.getBoolean("key_is_portrait", keyIsPortrait);
        fontSizeLevel = preferences.getInt("font_size_level", 2);
        spacingMulti = preferences.getFloat("spacing_multi", 1.2f);
        spacingAdd = preferences.getFloat("spacing_add", 5f);
        useVolumeKey = preferences.getBoolean("use_volume_key", true);
        screenOffTimeMinutes = preferences.getInt("screen_offtime_in_minute", 1);
        showReadGuide = preferences.getBoolean("show_read_guide_view", true);
        // The saved ordinal indexes values() directly, defaulting to HY; an index outside the enum
        // throws ArrayIndexOutOfBoundsException.
        colorMode = ColorMode.values()[preferences.getInt("read_mode", ColorMode.HY.ordinal())];
        brightness = preferences.getInt("brightness", 160);
        paddingX = preferences.getFloat("padding_x", 20);
        paddingY = preferences.getFloat("padding_y", 36);
        // A saved -1 becomes 90; the put is not committed here and is written by the next setter's
        // commit.
        if (brightness == -1) {
            brightness = 90;
            editor.putInt("brightness", 90);
        }
        animationType = AnimationType.values()[preferences.getInt("key_animation_type", 0)];
        keyFilterAd = preferences.getBoolean("key_filter_ad", keyFilterAd);
        keyReaderFullscreen = preferences.getBoolean("key_reader_fullscreen", keyReaderFullscreen);
        speakSpeed = preferences.getInt("key_speak_speed", speakSpeed);
        speakRole = preferences.getInt("key_speak_role", speakRole);
        chapterReadCount = preferences.getInt("key_chapter_read_count", 0);
        chapterReadTime = preferences.getLong("key_chapter_read_time", 0);

    }

    public boolean isNightTheme() {
        return nightTheme;
    }

    public void setNightTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
        editor.putBoolean("night_theme", nightTheme);
        editor.commit();
    }

    public boolean isSystemBrightness() {
        return systemBrightness;
    }

    public void setSystemBrightness(boolean systemBrightness) {
        this.systemBrightness = systemBrightness;
        editor.putBoolean("system_brightness", systemBrightness);
        editor.commit();
    }

    /**
     * Padding is stored in dp (defaults 20 and 36) and converted to pixels on each call.
     */
    public int getPaddingX() {
        return ScreenUtil.dpToPx(paddingX);
    }

    public int getPaddingY() {
        return ScreenUtil.dpToPx(paddingY);
    }

    public ColorMode getColorMode() {
        return colorMode;
    }

    /**
     * Codes are fixed per mode rather than ordinals: WX 0, FG 1, HY 2, QS 3; RH and NIGHT both
     * return 4.
     */
    public int getColorModeCode() {
        switch (colorMode) {
            case WX:
                return 0;
            case FG:
                return 1;
            case HY:
                return 2;
            case QS:
                return 3;
            default:
                return 4;
        }
    }

    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
        editor.putInt("read_mode", colorMode.ordinal());
        editor.commit();
    }

    public boolean isKeyLockRotation() {
        return keyIsLockRotation;
    }

    public boolean isKeyPortrait() {
        return keyIsPortrait;
    }

    public void setKeyPortrait(boolean b) {
        editor.putBoolean("key_is_portrait", b);
        editor.commit();
        keyIsPortrait = b;
    }


    public int getFontSizeLevel() {
        return fontSizeLevel;
    }

    /**
     * Levels 0 to 6 map to 14, 16, 18, 22, 24, 26 and 28 dp; any other level gets 18 dp, the same
     * as default level 2.
     */
    public int getFontSizePx() {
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
            default:
                return ScreenUtil.dpToPx(18);
        }
    }

    public void setFontSizeLevel(int level) {
        // Out-of-range levels are ignored without error, so the stored level stays within the
        // table getFontSizePx covers.
        if (level <= 6 && level >= 0) {
            fontSizeLevel = level;
            editor.putInt("font_size_level", level);
            editor.commit();
        }
    }

    public float getSpacingMulti() {
        return spacingMulti;
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }

    /**
     * 4 dp at level 2, 5 dp at level 3, 3 dp at any other level.
     */
    public int getLineSpacingPx() {
        switch (getFontSizeLevel()) {
            case 2:
                return ScreenUtil.dpToPx(4);
            case 3:
                return ScreenUtil.dpToPx(5);
            default:
                return ScreenUtil.dpToPx(3);
        }
    }

    /**
     * 8 dp at level 0, 12 dp at level 2, 16 dp at level 3, 10 dp otherwise.
     */
    public int getParagraphSpacingPx() {
        switch (getFontSizeLevel()) {
            case 0:
                return ScreenUtil.dpToPx(8);
            case 2:
                return ScreenUtil.dpToPx(12);
            case 3:
                return ScreenUtil.dpToPx(16);
            default:
                return ScreenUtil.dpToPx(10);
        }
    }

    public boolean isUseVolumeKey() {
        return useVolumeKey;
    }

    public void setUseVolumeKey(boolean useVolumeKey) {
        this.useVolumeKey = useVolumeKey;
        editor.putBoolean("use_volume_key", useVolumeKey);
        editor.commit();
    }

    public int getScreenOffTime() {
        return screenOffTimeMinutes;
    }

    /**
     * Maps the stored option 0..5 to a code: 0 gives 3, 1 gives 0, 2 and 3 give 1, 4 and 5 give 2.
     * An unknown value is reset to option 0 and saved, so this call and later ones return 3.
     */
    public int getScreenOffDelay() {
        switch (screenOffTimeMinutes) {
            case 0:
                return 3;
            case 1:
                return 0;
            case 2:
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
            default:
                setScreenOffTime(0);
                return 3;
        }
    }

    public void setScreenOffTime(int screenOffTimeMinutes) {
        this.screenOffTimeMinutes = screenOffTimeMinutes;
        editor.putInt("screen_offtime_in_minute", screenOffTimeMinutes);
        editor.commit();
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * Stored as given; a saved -1 is turned into 90 only on the next load.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        editor.putInt("brightness", brightness);
        editor.commit();
    }

    public boolean isKeyReaderFullscreen() {
        return keyReaderFullscreen;
    }

    public void setKeyReaderFullscreen(boolean keyReaderFullscreen) {
        this.keyReaderFullscreen = keyReaderFullscreen;
        editor.putBoolean("key_reader_fullscreen", keyReaderFullscreen);
        editor.commit();
    }
}
