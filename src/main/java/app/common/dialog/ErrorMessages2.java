/*
 * Picks an error text: the given message if non-empty, else the lookup for the code, else a
 * generic text ending in the code.
 */
package app.common.dialog;

import android.text.TextUtils;

public class ErrorMessages2 {
    public static String resolveMessage(int code, String message2) {
        if (!TextUtils.isEmpty(message2)) {
            return message2;
        }
        String message = ErrorMessages.getMessage(code);
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return "出错了，错误码 " + code;
    }
}
