/*
 * Shows toasts through a replaceable static Toaster. Every show method resolves its text, from a
 * resource id where given, and passes it with a type code from 1 to 4 to showWithType, which hands
 * both to the current toaster. The default toaster moves the call to the main thread and reuses
 * one shared Toast, so every message goes through the same Toast object.
 */
package app.common.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    /**
     * Single Toast shared by the default toaster; created lazily in getToast.
     */
    public static Toast currentToast;
    /**
     * Replaced through setToaster; all show methods go through whichever toaster is set here.
     */
    public static Toaster toaster = new DefaultToaster();

    public interface Toaster {
        void show(Context context, CharSequence charSequence, int type);
    }

    public static class DefaultToaster implements Toaster {
        @Override
        public void show(Context context, final CharSequence text, final int type) {
            // Off the main thread, the same call is posted to the main looper and this call
            // returns at once.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(context, text, type);
                    }
                });
                return;
            }
            Toast toast = getToast(context);
            toast.setText(text);
            // The default toaster ignores type.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

        public final Toast getToast(Context context) {
            // Double-checked creation under the class lock, using the application context so the
            // cached toast does not keep the caller's context.
            if (ToastUtils.getCurrentToast() == null) {
                synchronized (ToastUtils.class) {
                    if (ToastUtils.getCurrentToast() == null) {
                        ToastUtils.setCurrentToast(Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT));
                    }
                }
            }
            return ToastUtils.getCurrentToast();
        }
    }

    public static Toast getCurrentToast() {
        return currentToast;
    }

    public static Toast setCurrentToast(Toast to) {
        currentToast = to;
        return to;
    }

    public static void setToaster(Toaster t) {
        toaster = t;
    }

    public static void showRes(Context context, int id, int type) {
        // The resource is resolved with the given context before being handed to the toaster.
        showWithType(context, context.getString(id), type);
    }

    public static void showFormattedRes(Context context, int id, Object[] obj, int type) {
        showWithType(context, context.getString(id, obj), type);
    }

    public static void showText(Context context, CharSequence text) {
        // Same type code as showInfoText.
        showWithType(context, text, 1);
    }

    public static void showInfoText(Context context, CharSequence text) {
        showWithType(context, text, 1);
    }

    public static void showSuccessText(Context context, CharSequence text) {
        showWithType(context, text, 2);
    }

    public static void showErrorText(Context context, CharSequence text) {
        showWithType(context, text, 3);
    }

    public static void showWarningText(Context context, CharSequence text) {
        showWithType(context, text, 4);
    }

    public static void showInfoRes(Context context, int id) {
        showRes(context, id, 1);
    }

    public static void showSuccessRes(Context context, int id) {
        showRes(context, id, 2);
    }

    public static void showErrorRes(Context context, int id) {
        showRes(context, id, 3);
    }

    public static void showWarningRes(Context context, int id) {
        showRes(context, id, 4);
    }

    public static void showWithType(Context context, CharSequence text, int type) {
        toaster.show(context, text, type);
    }
}
