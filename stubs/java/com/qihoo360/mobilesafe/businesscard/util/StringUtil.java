// Stand-in for the contacts vCard library's StringUtil: lenient number parsing
package com.qihoo360.mobilesafe.businesscard.util;

public class StringUtil {
    /** The number in s (surrounding blanks ignored), or def when s is null or not a number. */
    public static int str2Int(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
