/*
 * Copies plain text to the system clipboard, choosing the clipboard class by platform level.
 */
package app.common.util;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardHelper {

    /**
     * 将text拷贝到系统剪切板
     * @param context Context
     * @param text 要拷贝的文本
     */
    @SuppressLint("NewApi")
    public static void copyText(Context context, String text) {
        // Below Honeycomb only the older android.text.ClipboardManager exists; both branches
        // replace the current clipboard content with text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }
}
