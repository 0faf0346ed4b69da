package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The phone register page (code and password): send-code and register actions, the code received,
 * the delay prompt, the colour of an already-registered number, and the captcha page opened with
 * the form's bundle (saveState).
 */
public interface ListViewActions {
    void saveState(Bundle bundle);

    void setSmsCallback(Action10 action);

    void setRegisterClickListener(Action10 action);

    void startSmsCountdown();

    void showSmsDelayDialog();

    String getVerifyCode();

    String getPassword();

    void setVerifyCode(String code);

    int getHasRegisteredColor();
}
