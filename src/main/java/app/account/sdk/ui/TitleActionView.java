package app.account.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lib.accounts.ui.base.core.view.TitleViewActions;

/** The title of the account pages' loading dialog: one line of text. */
public class TitleActionView implements TitleViewActions {

    public TextView titleView;

    @Override
    public int getTitleHeight(Context context) {
        return titleView == null ? 0 : titleView.getHeight();
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        titleView = new TextView(layoutInflater.getContext());
        return titleView;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }
}
