package app.account.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.accounts.ui.base.core.view.DialogViewActions;

/** The account pages' choice dialog: a message and one button per option, reporting its index. */
public class ProviderPage implements DialogViewActions {

    public LinearLayout rootView;
    public TextView messageView;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        rootView = new LinearLayout(layoutInflater.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(layoutInflater.getContext());
        rootView.addView(messageView);
        return rootView;
    }

    @Override
    public void showOptions(final OptionSelectListener optionSelectListener, CharSequence message, String... labels) {
        setMessage(message);
        addButtons(rootView, optionSelectListener, labels);
    }

    /** One button per label at the end of root; a click reports the label's index to listener (if any). */
    static void addButtons(LinearLayout root, final OptionSelectListener listener, String... labels) {
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            Button button = new Button(root.getContext());
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(index);
                    }
                }
            });
            root.addView(button);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
