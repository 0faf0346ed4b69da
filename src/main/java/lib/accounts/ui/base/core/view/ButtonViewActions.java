package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Small form with account and phone, plus send-SMS and submit actions.
 */
public interface ButtonViewActions {
    void setSendSmsAction(Action10 action);

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    void setPhone(String phone);
}
