package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.os.Bundle;


/**
 * The SMS-code log-in page: the phone number and its country code, the code input, the actions of its send and country buttons, and the verify pages it opens next.
 */
public interface LoadingViewActions {
    void showCaptchaVerify(Bundle args);

    void showSmsVerify(Bundle args);

    void onCloseClick();

    void setSubmitEnabled(boolean enable);

    void setSendCodeListener(Action10 listener);

    void sendSmsCode(String smsCode);

    void setLoginAction(Action10 loginAction);

    void fillCredentials(String countryCode, String countryName, String phone);

    String getMobile();

    void setAccountName(String countryCode, String countryName);

    String getMobileInput();
}
