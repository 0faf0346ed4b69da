package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * The SMS-code log-in verify page: the code input (filled when the SMS arrives), its send and log-in actions, the countdown and the confirm-on-back.
 */
public interface ButtonViewActions {
    void setLoginAction(Action10 callback);

    String getSmsCode();

    void setSendCodeAction(Action10 callback);

    void onSmsCodeReceived(String code);

    void startCountdown();

    void onBackClick();
}
