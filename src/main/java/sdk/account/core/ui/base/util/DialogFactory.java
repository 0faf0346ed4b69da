package sdk.account.core.ui.base.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import lib.accounts.ui.base.core.view.DialogViewActions;

/**
 * The account screens' choice dialogs: a title, a message and up to two buttons named by the
 * caller; the listener hears the place of the button pressed (0 first, 1 second). The account
 * host also sets the class of its option-dialog views here when it starts.
 */
public class DialogFactory {

    public static final DialogFactory INSTANCE = new DialogFactory();

    public Class<? extends DialogViewActions> providerClass;

    public static DialogFactory getInstance() {
        return INSTANCE;
    }

    public void setProviderClass(Class<? extends DialogViewActions> providerClass) {
        this.providerClass = providerClass;
    }

    public Dialog showDialog(Context context, CharSequence title, CharSequence message,
                             final DialogClickListener listener, String... buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (buttons.length > 0) {
            builder.setPositiveButton(buttons[0], click(listener, 0));
        }
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], click(listener, 1));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** A dialog with a message only (no title). */
    public Dialog showDialog(Context context, CharSequence message, DialogClickListener listener, String... buttons) {
        return showDialog(context, null, message, listener, buttons);
    }

    private static DialogInterface.OnClickListener click(final DialogClickListener listener, final int index) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick((Dialog) d, index);
                }
            }
        };
    }
}
