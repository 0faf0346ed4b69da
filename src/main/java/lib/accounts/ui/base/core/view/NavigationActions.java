package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Back action, tip display and an input validity check for one view.
 */
public interface NavigationActions {
    void setBackAction(UiAction action);

    void showTip(String tip);

    boolean isInputValid();
}
