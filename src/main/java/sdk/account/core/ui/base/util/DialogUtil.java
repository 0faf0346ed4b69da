package sdk.account.core.ui.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Closing the account pages' dialogs (loading, timeout, error, captcha). Every name closes the
 * dialog if it is showing, ignoring a null dialog or a finished activity; the forms with a context
 * skip it once that activity is finishing.
 */
public class DialogUtil {

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // window already gone
        }
    }

    public static void dismissDialog(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissDialog(dialog);
    }

    public static void dismiss(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismiss(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void closeDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void closeDialog(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void destroy(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void destroy(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void release(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void release(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void cancelTimeoutDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void cancelTimeoutDialog(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void cancelDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void cancelDialog(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void releaseDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void releaseDialog(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void dismissTimeoutDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissTimeoutDialog(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void dismissQuietly(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissQuietly(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void dismissLoading(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissLoading(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void dismissIfShowing(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissIfShowing(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void destroyDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void destroyDialog(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void cancelTimeout(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void cancelTimeout(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void cancelLoading(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void cancelLoading(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void cancelLoader(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void cancelLoader(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void cancel(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void cancel(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }

    public static void close(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void close(Context context, Dialog dialog) {
        dismissDialog(context, dialog);
    }
}
