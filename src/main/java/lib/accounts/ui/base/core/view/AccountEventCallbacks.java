package lib.accounts.ui.base.core.view;

import com.qihoo360.accounts.QihooAccount;

import app.account.strings.AccountCallback;
import d.k.a.f.q.presenter.MobileBindCallback;
import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Outcome callbacks for account operations. The error, failure, cancel and retry calls each carry
 * a UiAction.
 */
public interface AccountEventCallbacks {
    void onAccountResult(AccountCallback accountCallback, int i);

    void onCancel(UiAction action);

    void onClose();

    void onBindMobile(QihooAccount qihooAccount, MobileBindCallback mobileBindCallback, int i);

    void onError(String message, UiAction action);

    void onRetry(UiAction action);

    void onLoginSuccess(String str, QihooAccount qihooAccount);

    void onLoginFailed(String message, UiAction action);

    void onRegisterSuccess(String str, QihooAccount qihooAccount);
}
