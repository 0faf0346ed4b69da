/*
 * Builds indentation from four-space units and applies it to each line of a text block.
 */
package app.net.diag;

import android.text.TextUtils;

/**
 * 文本缩进工具
 */
public class TextIndent {
    /**
     * A zero or negative count gives an empty string.
     */
    public static String spaces(int count) {
        String space = "    ";
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i ++) {
            sb.append(space);
        }
        return sb.toString();
    }
    /**
     * Prefixes each line and drops the indent left after a final newline: indent("a\nb\n", 1)
     * gives "    a\n    b\n". Null or empty content yields an empty string.
     */
    public static String indent(String content, int count) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            String space = spaces(count);
            content = content.replace("\n", "\n" + space);
            content = space + (content.endsWith(space)?content.substring(0, content.length() - space.length()):
                    content);
            return content;
        }
    }
}
