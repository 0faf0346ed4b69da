package com.privelin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Times in whole seconds since the epoch, as the book models keep them. */
public class TimeUtil {
    public static int currentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** "yyyy-MM-dd HH:mm:ss" in seconds; 0 when the text is empty or not such a time. */
    public static int parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime() / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }
}
