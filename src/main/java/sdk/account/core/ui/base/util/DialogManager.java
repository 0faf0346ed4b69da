package sdk.account.core.ui.base.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.cloudisk.R;

import lib.accounts.ui.base.core.view.DialogBuilderActions;

/**
 * The account screens' error dialogs: the message for (error type, code, server message) as
 * ErrorMessages words it, a confirm and a cancel button. The listener hears the id of the button
 * pressed (R.id.qihoo_accounts_dialog_ok or R.id.qihoo_accounts_dialog_cancel). The account host
 * also sets the class of its message-dialog views here when it starts.
 */
public class DialogManager {

    public interface DialogListener {
        void onClick(Dialog dialog, int buttonId);
    }

    public static final DialogManager INSTANCE = new DialogManager();

    public Class<? extends DialogBuilderActions> infoClass;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void setInfoClass(Class<? extends DialogBuilderActions> infoClass) {
        this.infoClass = infoClass;
    }

    /**
     * kind is the caller's dialog kind (1 log-in, 2 register, 6 e-mail activation); the buttons are
     * the same for all of them.
     */
    public Dialog showDialog(Context context, final DialogListener listener, int kind, int errorType, int errorCode,
                             CharSequence message) {
        String text = ErrorMessages.getMessage(context, errorType, errorCode, message == null ? "" : message.toString());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(R.string.qihoo_accounts_dialog_error_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onClick((Dialog) d, R.id.qihoo_accounts_dialog_ok);
                        }
                    }
                })
                .setNegativeButton(R.string.qihoo_accounts_dialog_error_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onClick((Dialog) d, R.id.qihoo_accounts_dialog_cancel);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
