package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state form for account and phone, with verify and submit actions and a page type.
 */
public interface ListViewActions extends SavedStateCallbacks {
    void setVerifyAction(UiAction action);

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    String getPhone();

    void setAccount(String account);

    int getPageType();
}
