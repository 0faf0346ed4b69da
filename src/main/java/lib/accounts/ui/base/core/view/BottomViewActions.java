package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state form with password, SMS code and loading state, plus login, register and submit
 * actions.
 */
public interface BottomViewActions extends SavedStateCallbacks {
    void setSubmitAction(UiAction action);

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoading(boolean z);

    void setLoginAction(UiAction action);

    void setRegisterAction(UiAction action);
}
