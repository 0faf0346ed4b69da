package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.view.View;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Actions a presenter drives on a form with account, password, phone, captcha and country code.
 */
public interface AccountViewActions {
    /**
     * Boxed Boolean. Unboxing a null return throws NullPointerException.
     */
    Boolean isAgreementChecked();

    String getCountryCode();

    void setCountryCode(String countryCode);

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    String getPassword();

    void fillCredentials(String account, String password);

    void setLoginAction(UiAction action);

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean isChecked);

    String getPhone();

    void setClickListener(View.OnClickListener listener);

    void setAccount(String account);

    boolean isChecked();

    void setSendCodeAction(UiAction action);

    void setRegisterAction(UiAction action);
}
