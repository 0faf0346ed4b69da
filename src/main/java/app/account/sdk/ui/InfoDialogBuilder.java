package app.account.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.accounts.ui.base.core.view.DialogBuilderActions;

/** The account pages' message dialog: a title, a message and buttons reporting their index. */
public class InfoDialogBuilder implements DialogBuilderActions {

    public LinearLayout rootView;
    public TextView titleView;
    public TextView messageView;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        rootView = new LinearLayout(layoutInflater.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(layoutInflater.getContext());
        messageView = new TextView(layoutInflater.getContext());
        rootView.addView(titleView);
        rootView.addView(messageView);
        return rootView;
    }

    @Override
    public void showOptions(final DialogButtonListener listener, String title, CharSequence message, String... labels) {
        titleView.setText(title);
        messageView.setText(message);
        ProviderPage.addButtons(rootView, listener == null ? null : listener::onButtonClick, labels);
    }
}
