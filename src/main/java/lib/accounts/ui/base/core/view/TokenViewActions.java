package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Sets a hint text and the action to run on selection.
 */
public interface TokenViewActions {
    void setHint(String str);

    void setSelectAction(UiAction action);
}
