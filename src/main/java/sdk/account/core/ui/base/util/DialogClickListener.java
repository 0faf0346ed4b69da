package sdk.account.core.ui.base.util;

import android.app.Dialog;

/**
 * A tap on one of a message dialog's buttons; index is the button's place in the list the dialog
 * was given (0 for the first).
 */
public interface DialogClickListener {
    void onClick(Dialog dialog, int index);
}
