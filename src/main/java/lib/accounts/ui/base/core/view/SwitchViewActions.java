package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state form with account and phone, verify and submit actions, and a page type.
 */
public interface SwitchViewActions extends SavedStateCallbacks {
    void setVerifyAction(UiAction action);

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    String getPhone();

    int getPageType();
}
