package app.common.util;

/**
 * String checks.
 */
public final class StringUtil2 {

    private StringUtil2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the text has at least one character and all its characters are the same, e.g.
     * "111111"; false for null or empty text.
     */
    public static boolean isAllSameChar(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        char first = text.charAt(0);
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i) != first) {
                return false;
            }
        }
        return true;
    }
}
