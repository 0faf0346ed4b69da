package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Page form with account, password, SMS code, captcha and loading state.
 */
public interface PageViewActions {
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

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean z);

    void setForgetPasswordAction(UiAction action);

    void setAccount(String account);

    boolean isChecked();

    void setSmsCode(String code);
}
