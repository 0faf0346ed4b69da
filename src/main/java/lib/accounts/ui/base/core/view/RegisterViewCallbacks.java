package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Registration callbacks that add an SMS code, login action and bind result to BaseViewCallbacks.
 */
public interface RegisterViewCallbacks extends BaseViewCallbacks {
    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoginAction(UiAction action);

    void showBindResult(String first, String second, String third);
}
