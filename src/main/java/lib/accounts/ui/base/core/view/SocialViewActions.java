package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The complete-user-info page (e-mail): the e-mail code, the send-code and log-in actions, the code
 * countdown, and the captcha page it opens.
 */
public interface SocialViewActions {
    void setSubmitListener(Action10 listener);

    String getEmailCode();

    void showSmsCaptcha(Bundle args);

    void setLoginClickListener(Action10 callback);

    void requestSmsCode();
}
