/*
 * Keeps at most one loading dialog in a single static slot. showLoadingDialog fills the slot and
 * shows a spinner only while the slot is empty. dismissCurrent closes whatever the slot holds and
 * empties it. A dismiss listener also empties the slot when the dialog closes another way, so the
 * next showLoading call can open a fresh one.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 用于记录当前显示的Dialog
 */
public class CurrentDialog {
    public static Dialog currentDialog;

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    public static Dialog setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
        return currentDialog;
    }

    /**
     * Clears the slot even when the held dialog is no longer showing, so a stale reference cannot
     * block later calls.
     */
    public static synchronized void dismissCurrent() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setCurrentDialog(null);
        }
    }

    public static synchronized void showLoading(Context context) {
        showLoadingDialog(context, true);
    }

    public static synchronized void showLoadingDialog(Context context, boolean cancelable) {
        // A call made while a dialog is held does nothing, so repeated requests never stack
        // spinners.
        if (currentDialog == null) {
            try {
            	currentDialog = DialogUtils.createPayProgressDialog(context, cancelable);
            	currentDialog.show();
                currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The identity check stops a late dismiss of an older dialog from clearing
                        // a newer dialog that has since taken the slot.
                        if (getCurrentDialog() == dialog) {
                            setCurrentDialog(null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If show fails, the slot would otherwise keep the half-built dialog and block
                // every later showLoading call.
                setCurrentDialog(null);
            }
        }
    }
}
