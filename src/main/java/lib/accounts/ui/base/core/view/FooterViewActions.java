package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The find-password-by-phone page: the SMS code and the new password, the send-code and reset
 * actions, the code countdown, the close prompt, and the captcha page it opens.
 */
public interface FooterViewActions {
    void setNextAction(Action10 action);

    void setResetClickAction(Action10 action);

    void clearInput();

    String getSmsCode();

    String getNewPassword();

    void setSmsCode(String sms);

    void showCaptchaVerify(Bundle args);

    void onCloseClick();
}
