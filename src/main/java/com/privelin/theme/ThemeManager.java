/*
 * Reads the reader's night-mode setting to pick a day or night theme, and maps each theme to its
 * style resource.
 */
package com.privelin.theme;

import com.qihoo.cloudisk.R;
import app.reader.ReadSettings;

public class ThemeManager {
    public enum Theme {ThemeDay, ThemeNight}

    public Theme getCurrentTheme() {
        ReadSettings readSetting = ReadSettings.getInstance();
        return readSetting.isNightTheme() ? Theme.ThemeNight : Theme.ThemeDay;
    }

    public int getThemeStyle(Theme theme) {
        // A null theme throws here, and any theme other than ThemeNight gets the day style.
        switch (theme) {
            case ThemeNight:
                return R.style.NightDefaultTheme;
            default:
                //默认Style
                return R.style.DayDefaultTheme;
        }
    }
}
