/*
 * Keeps at most one loading dialog at a time through a single static reference, with every method
 * synchronized on the class. Showing does nothing while a dialog is held. Dismissing, or the
 * dialog's own dismissal, clears the reference so the next show builds a new dialog.
 */
package com.qihoo.cloudisk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialogManager {
    private static Dialog dialog;

    public static synchronized void showLoading(Context context) {
        showLoadingCancelable(context, true);
    }

    public static synchronized void showLoadingCancelable(Context context, boolean cancelable) {
        if (dialog == null) {
            try {
                dialog = DialogFactory.createProgressDialog(context, cancelable);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears the field only while it still points to this dialog, so an older
                        // dialog's dismissal cannot drop a newer one.
                        if (dialog == dialogInterface) {
                            dialog = null;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting after a failed create or show keeps later calls from being skipped.
                dialog = null;
            }
        }
    }

    public static synchronized void dismissLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when the dialog was no longer showing.
            dialog = null;
        }
    }
}
