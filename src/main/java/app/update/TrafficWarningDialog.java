/*
 * Asks for confirmation before work on a mobile data connection and reports the answer through
 * Listener.onConfirm or onCancel. The constructor decides what happens. With no network it shows a
 * toast and builds nothing. On a non-mobile network, or when the user chose not to be asked again,
 * it calls onConfirm at once. Otherwise it builds one of two dialogs, chosen by style, and stores
 * it in dialog, which callers read with getDialog; dialog stays null whenever no dialog was
 * needed.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.common.dialog.ToastUtils;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.DialogUtils;

/**
 * 流量提示对话框
 */
public class TrafficWarningDialog {

    // 选择不再提示的网络id
    public static long promptedNetworkId = -1;

    public Context context;
    public Listener listener;
    public Dialog dialog;

    public static Listener getListener(TrafficWarningDialog warningDialog) {
        return warningDialog.listener;
    }

    /**
     * 是否已经为该网络选择了不再提示
     */
    public static boolean isPromptSuppressed() {
        // Suppression is keyed to the network monitor's last change time, so it lasts only until
        // the monitor records a network change.
        return promptedNetworkId == NetworkMonitor.getInstance().getLastChangeTime();
    }

    /**
     * 记录当前网络，此网络下不再提示
     */
    public static void suppressPrompt() {
        promptedNetworkId = NetworkMonitor.getInstance().getLastChangeTime();
    }

    /**
     * @param context Context of activity.
     * @param msg content of message.
     * @param listener click listener.
     * @return the created Dialog, or null if none was needed.
     */
    public static Dialog show(Context context, CharSequence msg, TrafficWarningDialog.Listener listener) {
        // Style 1 builds the two-button dialog, whose confirm also suppresses later prompts.
        TrafficWarningDialog dialog = new TrafficWarningDialog(context, 1, msg, R.string.ok, listener);
        return dialog.getDialog();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public TrafficWarningDialog(Context context, int style, CharSequence msg, int okResId, TrafficWarningDialog.Listener listener) {
        this.context = context;
        this.listener = listener;
        // With no network, neither listener method is called and dialog stays null.
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showRes(context, R.string.network_disabled, 2);
            return;
        }

        // 非流量网络或已选择不再提示，直接继续
        if (!NetworkMonitor.isMobileConnected() || isPromptSuppressed()) {
            if (listener != null) {
                listener.onConfirm();
            }
            return;
        }

        if (style == 0) {
            dialog = createButtonDialog(msg, okResId);
        } else if (style == 1) {
            dialog = createSimpleDialog(msg, context.getString(okResId));
        } else {
            // Only styles 0 and 1 exist; any other value throws after context and listener have
            // been set.
            throw new IllegalArgumentException("unsupported style " + style);
        }
    }

    public TrafficWarningDialog(Context context, int msgResId, int okResId, TrafficWarningDialog.Listener listener) {
        // Style 0, with the message resource formatted into the traffic prompt string.
        this(context, 0, context.getString(R.string.phone_traffic_prompt, context.getString(msgResId)), okResId, listener);
    }

    /**
     * Three buttons: continue once; continue and stop asking on this network; cancel.
     */
    public final Dialog createButtonDialog(CharSequence msg, int okResId) {
        Dialog dialog = DialogUtils.createTripleButtonDialog(
                context,
                context.getString(R.string.phone_traffic_warning),
                msg,
                okResId,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onConfirm();
                    }
                },
                R.string.btn_never_prompt,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        suppressPrompt();
                        if (listener != null)
                            listener.onConfirm();
                    }
                },
                R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onCancel();
                    }
                },
                true,
                null);

        // Cancelling the dialog without pressing a button also reports onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (TrafficWarningDialog.this.listener != null)
                    TrafficWarningDialog.this.listener.onCancel();
            }
        });

        return dialog;
    }

    public final Dialog createSimpleDialog(CharSequence msg, CharSequence okStr) {
        CustomDialog dialog = DialogUtils.showTitleDialog(
                context,
                context.getString(R.string.phone_traffic_warning),
                msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike OK in the three-button dialog, this confirm also suppresses the
                        // prompt for the current network.
                        dialog.dismiss();
                        suppressPrompt();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onCancel();
                    }
                });

        // Replaces the default positive label with the given text; when built by show, that text
        // is R.string.ok.
        dialog.setPositiveButtonText(okStr);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (TrafficWarningDialog.this.listener != null)
                    TrafficWarningDialog.this.listener.onCancel();
            }
        });
        return dialog;
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
