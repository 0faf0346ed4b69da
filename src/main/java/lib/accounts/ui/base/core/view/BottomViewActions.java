package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state form with password, SMS code and loading state, plus login, register and submit
 * actions.
 */
public interface BottomViewActions extends SavedStateCallbacks {
    void setSubmitAction(Action10 action);

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoading(boolean z);

    void setLoginAction(Action10 action);

    void setRegisterAction(Action10 action);
}
