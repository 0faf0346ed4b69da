/*
 * Warns the user before work that would use mobile data, and reports the choice through
 * TrafficWarningCallback. The constructor decides at once what happens. With no network it shows a
 * toast and builds nothing. On a mobile network the user has not yet accepted, it builds a dialog
 * but does not show it. In every other case it calls onConfirm immediately. Accepting a network is
 * remembered in static state as NetworkMonitor's last change time, so the warning is not shown
 * again until that time changes.
 */
package com.qihoo.cloudisk.function.set.check_update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.widget.dialog.CustomDialog;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;

/**
 * 非wifi下的流量提醒弹窗
 */
public class TrafficWarningDialog {

    /**
     * This holds the network change time at the moment the user last accepted mobile data. It is
     * shared by all instances, and -1 means nothing has been accepted yet.
     */
    private static long lastNetworkId = -1;

    private Context context;
    private Dialog dialog;
    private TrafficWarningCallback callback;

    public interface TrafficWarningCallback {
        void onConfirm();
        void onCancel();
    }

    public static boolean isSameNetwork() {
        return lastNetworkId == NetworkMonitor.getInstance().getLastChangeTime();
    }

    public static void rememberNetwork() {
        lastNetworkId = NetworkMonitor.getInstance().getLastChangeTime();
    }

    /**
     * 显示使用流量提醒对话框
     * 未联网时提示；移动网络且是新的网络环境时显示对话框；否则调用回调方法onConfirm
     * @param context Context
     * @param message 提示内容
     * @param callback {@link TrafficWarningCallback}
     */
    public static Dialog showDialog(Context context, CharSequence message, TrafficWarningCallback callback) {
        // The returned dialog is null whenever no warning is needed or there is no network. The
        // caller must check it before calling show.
        return new TrafficWarningDialog(context, 1, message, R.string.ok, callback).getDialog();
    }

    /**
     * Uses the three-button style and wraps the string resource in the traffic prompt text.
     */
    public TrafficWarningDialog(Context context, int stringId, int confirmBtnStringId, TrafficWarningCallback callback) {
        this(context, 0,
                context.getString(R.string.phone_traffic_prompt, context.getString(stringId)),
                confirmBtnStringId,
                callback);
    }

    /**
     * @param style 0: 三按钮对话框, 1: 两按钮对话框
     */
    public TrafficWarningDialog(Context context, int style, CharSequence message, int btnStringId, TrafficWarningCallback callback) {
        this.context = context;
        this.callback = callback;

        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResToast(context, R.string.network_disabled, 2);
        } else if (NetworkMonitor.isMobileConnected() && !isSameNetwork()) {
            if (style == 0) {
                dialog = buildThreeButtonDialog(message, btnStringId);
            } else if (style == 1) {
                CharSequence btnOkText = context.getString(btnStringId);
                dialog = buildTwoButtonDialog(message, btnOkText);
            } else {
                throw new IllegalArgumentException("unsupported style " + style);
            }
        } else {
            // onConfirm runs synchronously inside the constructor, before the caller can even call
            // getDialog.
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    private Dialog buildTwoButtonDialog(CharSequence message, CharSequence btnStringId) {
        CustomDialog customDialog = DialogFactory.createTitledDialog(context,
                context.getString(R.string.phone_traffic_warning),
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The network is remembered before onConfirm runs, so the callback already
                        // sees isSameNetwork as true.
                        rememberNetwork();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }
        );

        customDialog.setPositiveText(btnStringId);
        // Back or outside taps count as cancel. The buttons call dismiss, which does not fire this
        // listener, so onCancel is reported only once.
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return customDialog;
    }

    private Dialog buildThreeButtonDialog(CharSequence message, int btnStringId) {
        Dialog threeButtonDialog = DialogFactory.createTripleButtonDialog(context,
                context.getString(R.string.phone_traffic_warning), message,
                btnStringId, //确定按钮
                new View.OnClickListener() {
                    // Plain confirm does not remember the network, so the next check on the same
                    // network warns again.
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                },
                R.string.btn_never_prompt, //不再提示按钮
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The never-prompt button differs from confirm only by remembering the
                        // network first.
                        rememberNetwork();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                },
                R.string.cancel, //取消按钮
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                },
                true, null);

        threeButtonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        return threeButtonDialog;
    }

}
