package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state form for account and phone, with submit and send-code actions.
 */
public interface FooterViewActions extends SavedStateCallbacks {
    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    String getPhone();

    void setAccount(String account);

    void setSendCodeAction(Action10 action);
}
