package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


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

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    String getPassword();

    void fillCredentials(String account, String password);

    void setLoginAction(Action10 action);

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean isChecked);

    String getPhone();

    void setClickListener(View.OnClickListener listener);

    void setAccount(String account);

    boolean isChecked();

    void setSendCodeAction(Action10 action);

    void setRegisterAction(Action10 action);
}
