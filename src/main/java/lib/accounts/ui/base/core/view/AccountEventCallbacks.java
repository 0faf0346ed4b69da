package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import com.qihoo360.accounts.QihooAccount;

import app.account.strings.AccountCallback;
import d.k.a.f.q.presenter.MobileBindCallback;

/**
 * Outcome callbacks for account operations. The error, failure, cancel and retry calls each carry
 * a Action10.
 */
public interface AccountEventCallbacks {
    void onAccountResult(AccountCallback accountCallback, int i);

    void onCancel(Action10 action);

    void onClose();

    void onBindMobile(QihooAccount qihooAccount, MobileBindCallback mobileBindCallback, int i);

    void onError(String message, Action10 action);

    void onRetry(Action10 action);

    void onLoginSuccess(String str, QihooAccount qihooAccount);

    void onLoginFailed(String message, Action10 action);

    void onRegisterSuccess(String str, QihooAccount qihooAccount);
}
