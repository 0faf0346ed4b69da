package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state form for account and phone, with verify and submit actions and a page type.
 */
public interface ListViewActions extends SavedStateCallbacks {
    void setVerifyAction(Action10 action);

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    String getPhone();

    void setAccount(String account);

    int getPageType();
}
