package com.qihoo.cloudisk.sdk.core.util;

import android.content.Context;

/**
 * Toast calls of the sdk side; each one is shown through app.common.dialog.ToastUtils.
 * Types: 1 info, 2 success, 3 error, 4 warning.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, CharSequence text, int type) {
        app.common.dialog.ToastUtils.showWithType(context, text, type);
    }

    public static void showResToast(Context context, int resId, int type) {
        app.common.dialog.ToastUtils.showRes(context, resId, type);
    }

    public static void showInfoToast(Context context, CharSequence text) {
        app.common.dialog.ToastUtils.showInfoText(context, text);
    }

    public static void showSuccessToast(Context context, CharSequence text) {
        app.common.dialog.ToastUtils.showSuccessText(context, text);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        app.common.dialog.ToastUtils.showErrorText(context, text);
    }

    public static void showWarningToast(Context context, CharSequence text) {
        app.common.dialog.ToastUtils.showWarningText(context, text);
    }

    public static void showSuccessResToast(Context context, int resId) {
        app.common.dialog.ToastUtils.showSuccessRes(context, resId);
    }

    public static void showErrorResToast(Context context, int resId) {
        app.common.dialog.ToastUtils.showErrorRes(context, resId);
    }

    public static void showWarningResToast(Context context, int resId) {
        app.common.dialog.ToastUtils.showWarningRes(context, resId);
    }
}
