package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;


/**
 * Page form with account, password, SMS code, captcha and loading state.
 */
public interface PageViewActions {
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

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean z);

    void setForgetPasswordAction(Action10 action);

    void setAccount(String account);

    boolean isChecked();

    void setSmsCode(String code);
}
