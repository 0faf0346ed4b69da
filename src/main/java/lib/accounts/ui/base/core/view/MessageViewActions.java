package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * The verify-a-security-e-mail page: the address and the tips shown, the code typed, the send-code
 * and next actions, and the code countdown.
 */
public interface MessageViewActions {
    void setNextAction(Action10 callback);

    String getCode();

    void setVerifyTips(String hint);

    void setEmail(String email);

    void setSendCodeAction(Action10 callback);

    void startCountdown();
}
