package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Email view with a notice text and modify and submit actions.
 */
public interface MessageViewActions {
    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    void setEmail(String email);

    void setModifyAction(Action10 action);

    void showNotice(String notice);
}
