/*
 * Dialog contract: createView inflates the content, and showOptions shows a title, a message and
 * any number of buttons, reporting the click to DialogButtonListener as an int.
 */
package lib.accounts.ui.base.core.view;

import android.view.LayoutInflater;
import android.view.View;

public interface DialogBuilderActions {
    View createView(LayoutInflater layoutInflater);

    void showOptions(DialogButtonListener listener, String title, CharSequence message, String... buttons);

    interface DialogItem {
    }

    interface AuthLoginDialog {
        void onItemClick(int i, DialogItem dialogItem);
    }

    interface DialogButtonListener {
        void onButtonClick(int i);
    }
}
