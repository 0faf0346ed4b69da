package lib.accounts.ui.base.core.view;

import com.qihoo360.accounts.QihooAccount;

/**
 * Login screen callbacks that add account display and switching to BaseViewCallbacks.
 */
public interface LoginViewCallbacks extends BaseViewCallbacks {
    void showUsername(String username);

    void setAutoLogin(boolean isChecked);

    void showMessage(String message);

    void onSwitch();

    void onFinish();

    void showAccounts(QihooAccount[] qihooAccountArr);
}
