/*
 * Colors every number in a string with one foreground color and returns the result as a
 * SpannableString.
 */
package app.common.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 高亮文本中的数字的辅助类
 */
public class NumberHighlighter {

    /**
     * 高亮text中的所有数字
     * @param text 要高亮的text
     * @param color 使用的颜色
     * @return 高亮处理过的SpannableString
     */
    public static SpannableString highlightNumbers(String text, int color) {
        // Null text gives null rather than an empty result.
        if (text == null)
            return null;
        SpannableString spannable = new SpannableString(text);
        // Matches an optional minus, digits, any comma groups and an optional decimal part. For
        // example, "Used 1,024.5 of -3" colors "1,024.5" and "-3" as whole runs.
        String regex = "(-?[0-9]+)(,[0-9]+)*(\\.[0-9]+)?";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        while (m.find()) {
            int foregroundStart = m.start();
            int foregroundEnd = m.start() + m.group().length();
            spannable.setSpan(new ForegroundColorSpan(color), foregroundStart, foregroundEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }
}
