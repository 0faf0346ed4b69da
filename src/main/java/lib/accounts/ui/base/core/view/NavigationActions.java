package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Back action, tip display and an input validity check for one view.
 */
public interface NavigationActions {
    void setBackAction(Action10 action);

    void showTip(String tip);

    boolean isInputValid();
}
