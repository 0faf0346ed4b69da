package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;


/**
 * Form for phone, SMS code, account, password and captcha, with an input validity check.
 */
public interface WebViewActions {
    void setSendSmsAction(Action10 action);

    void showAlert(String str, String str2, String str3);

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoading(boolean z);

    void setLoginAction(Action10 action);

    boolean isInputValid();

    void setPhone(String phone);

    void setSmsCode(String code);
}
