package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state form for phone and username, with next and send-code actions.
 */
public interface HeaderViewActions extends SavedStateCallbacks {
    void reset();

    String getPhone();

    void setNextAction(UiAction action);

    String getUsername();

    void setSendCodeAction(UiAction action);
}
