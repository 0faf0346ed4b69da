package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Small form with account and phone, plus send-SMS and submit actions.
 */
public interface ButtonViewActions {
    void setSendSmsAction(UiAction action);

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    void setPhone(String phone);
}
