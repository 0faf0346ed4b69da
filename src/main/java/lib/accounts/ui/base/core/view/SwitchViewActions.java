package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state form with account and phone, verify and submit actions, and a page type.
 */
public interface SwitchViewActions extends SavedStateCallbacks {
    void setVerifyAction(Action10 action);

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    String getPhone();

    int getPageType();
}
