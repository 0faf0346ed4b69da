package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;

/**
 * The phone-and-password log-in page: the phone number without its country code, the country
 * chosen and the number filled in, the picture-captcha page it opens, and the action of its
 * country selector.
 */
public interface RegisterViewCallbacks extends BaseViewCallbacks {
    String getPhoneNumber();

    void showCaptchaVerify(Bundle bundle);

    void onAccountChanged(String countryCode, String countryName);

    void onLoginInfo(String countryCode, String pattern, String phone);

    void setSubmitCallback(Action10 callback);
}
