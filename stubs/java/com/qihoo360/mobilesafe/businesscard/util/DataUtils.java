// Stand-in for the contacts vCard library's DataUtils: empty checks and lenient number parsing
package com.qihoo360.mobilesafe.businesscard.util;

import java.util.Collection;

public class DataUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** The number in s, or 0 when s is empty or not a number. */
    public static int str2Int(String s) {
        return StringUtil.str2Int(s, 0);
    }
}
