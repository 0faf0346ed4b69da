/*
 * Dialog contract with a settable message. showOptions shows a message with option labels and
 * reports the choice to OptionSelectListener as an int.
 */
package lib.accounts.ui.base.core.view;

import android.view.LayoutInflater;
import android.view.View;

public interface DialogViewActions {
    View createView(LayoutInflater layoutInflater);

    void showOptions(OptionSelectListener optionSelectListener, CharSequence charSequence, String... strArr);

    void setMessage(CharSequence charSequence);

    interface OptionSelectListener {
        void onOptionSelected(int i);
    }
}
