package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The complete-user-info page (phone): the SMS code and the password, the send-code and log-in
 * actions, the code countdown, the password row shown or hidden, and the captcha page it opens.
 */
public interface SessionViewActions {
    void prepareArguments(Bundle args);

    void sendSmsCode();

    void setLoginCallback(Action10 callback);

    void showPasswordInput(boolean visible);

    String getSmsCode();

    String getPassword();

    void setSubmitListener(Action10 callback);
}
