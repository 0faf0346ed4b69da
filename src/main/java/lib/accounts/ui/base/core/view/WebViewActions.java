package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;


/**
 * The SMS-code login form as SmsPhoneLoginPresenter drives it: country and phone number, SMS code
 * (sent, received), captcha, the last account, and the send / login / country-picker actions.
 */
public interface WebViewActions {
    boolean checkInput();

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getCaptcha();

    void showCaptcha(Bitmap bitmap, Action10 action);

    void onSmsCodeSent();

    void setSmsCode(String code);

    void setAccount(String account);

    void setCountry(String countryCode, String countryName);

    void setSupportOversea(boolean supportOversea);

    void showLastAccount(String countryCode, String countryName, String number);

    void setSendSmsAction(Action10 action);

    void setLoginAction(Action10 action);

    void setSelectCountryAction(Action10 action);
}
