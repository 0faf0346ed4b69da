package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Email view with a notice text and modify and submit actions.
 */
public interface MessageViewActions {
    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    void setEmail(String email);

    void setModifyAction(UiAction action);

    void showNotice(String notice);
}
