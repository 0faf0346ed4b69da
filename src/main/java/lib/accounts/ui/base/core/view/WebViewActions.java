package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Form for phone, SMS code, account, password and captcha, with an input validity check.
 */
public interface WebViewActions {
    void setSendSmsAction(UiAction action);

    void showAlert(String str, String str2, String str3);

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoading(boolean z);

    void setLoginAction(UiAction action);

    boolean isInputValid();

    void setPhone(String phone);

    void setSmsCode(String code);
}
