package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import com.qihoo360.accounts.QihooAccount;

import app.account.strings.AccountCallback;
import d.k.a.f.q.presenter.MobileBindCallback;

/**
 * The QR-code login confirm screen (QrcodeOkActivity) as QrLoginPresenter drives it: the states of
 * a scanned code, each with the Action10 its button runs.
 */
public interface AccountEventCallbacks {
    void showPage(AccountCallback accountCallback, int requestCode);

    void showQrcodeExpired(Action10 action);

    void showLoading();

    void showPageWithAccount(QihooAccount qihooAccount, MobileBindCallback mobileBindCallback, int requestCode);

    void showLackUserInfo(String message, Action10 action);

    void showNotLogin(Action10 action);

    void showConfirmLogin(String hint, QihooAccount qihooAccount);

    void showQrcodeError(String message, Action10 action);

    void showAccountInfo(String hint, QihooAccount qihooAccount);
}
