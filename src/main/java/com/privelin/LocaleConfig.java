/*
 * Holds a mutable, process-wide default locale that starts as Locale.CHINA.
 */
package com.privelin;

import java.util.Locale;

public class LocaleConfig {

    public static Locale defaultLocale = Locale.CHINA;

}
