package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state form for account and phone, with submit and send-code actions.
 */
public interface FooterViewActions extends SavedStateCallbacks {
    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    String getPhone();

    void setAccount(String account);

    void setSendCodeAction(UiAction action);
}
