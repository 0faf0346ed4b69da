package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The register-by-e-mail page: the e-mail code and the password, the register and send-code
 * actions, the code timer, the colour of an already-registered address, and the captcha page.
 */
public interface SwitchViewActions {
    void startCodeTimer();

    void setOnRegisterAction(Action10 action);

    void setOnSendCodeAction(Action10 action);

    String getEmailCode();

    String getPassword();

    int getHighlightColor();

    void showCaptchaVerifyView(Bundle args);
}
