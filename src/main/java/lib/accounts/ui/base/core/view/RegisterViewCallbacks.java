package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Registration callbacks that add an SMS code, login action and bind result to BaseViewCallbacks.
 */
public interface RegisterViewCallbacks extends BaseViewCallbacks {
    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoginAction(Action10 action);

    void showBindResult(String first, String second, String third);
}
