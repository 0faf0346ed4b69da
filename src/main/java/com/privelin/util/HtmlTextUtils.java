package com.privelin.util;

import android.text.Html;

/** Text of book lines and titles that may carry HTML. */
public class HtmlTextUtils {
    public static String decodeHtml(String text) {
        return text == null ? "" : Html.fromHtml(text).toString();
    }

    /** The line with its HTML markup rendered and the white space at both ends cut off. */
    public static CharSequence trim(CharSequence line) {
        if (line == null) {
            return "";
        }
        CharSequence text = Html.fromHtml(line.toString());
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }
}
