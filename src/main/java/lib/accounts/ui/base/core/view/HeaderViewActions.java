package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The find-password-by-e-mail page: the e-mail code and the new password, the send-code and reset
 * actions, the code countdown, the back prompt, and the captcha page it opens.
 */
public interface HeaderViewActions {
    void setResetAction(Action10 action);

    String getCaptcha();

    String getNewPassword();

    void setSendCodeAction(Action10 action);

    void startCountdown();

    void onBackClick();

    void showSmsVerify(Bundle data);
}
