package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

/**
 * The account (e-mail / user name) log-in page: its account history, the auto-login fill-in, the
 * picture-captcha page it opens, and its other-log-in panel.
 */
public interface LoginViewCallbacks extends BaseViewCallbacks {
    void onFocusChanged(boolean showLastAccount);

    void showAccountHistory(QihooAccount[] list);

    void setAccount(String account);

    void checkAccountInput();

    void setPasswordText(String password);

    void showPicCaptcha(Bundle args);

    void showOtherLoginDialog();

    void hideAccountDropdown();
}
