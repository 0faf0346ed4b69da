package com.privelin.utils;

import java.util.List;

/**
 * List lookups of the remote config.
 */
public final class HtmlTextUtils {

    private HtmlTextUtils() {
    }

    /**
     * True when the list holds the value, ignoring case (so "JPG" matches "jpg"); false for a null
     * value.
     */
    public static boolean contains(List<String> list, String value) {
        if (list == null || value == null) {
            return false;
        }
        for (String item : list) {
            if (value.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }
}
