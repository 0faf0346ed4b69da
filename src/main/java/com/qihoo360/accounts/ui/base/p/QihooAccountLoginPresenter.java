/*
 * Presenter for the account-and-password login page, built on BasePasswordLoginPresenter. onCreate
 * reports the page start, shows saved accounts whose qid has no "*", and focuses the last account
 * when the last login kind was "default_360". It then applies auto-login values from
 * buildAutoLoginArguments, logging in only when all three are present. requestCaptcha hands off to
 * the picture-captcha page with the typed account and password. onTokenInfo saves the account and
 * records the login kind around the base class handling.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.DialogUtil;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import sdk.log.SdkFacade;
import app.net.model.TokenInfo;
import sdk.account.lib.data.store.AccountManager;
import sdk.account.lib.ui.base.util.CaptchaLogger;
import d.k.a.f.q.r.cache.AltStringStore;
import lib.accounts.ui.base.core.view.LoginViewCallbacks;

import java.util.ArrayList;

public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<LoginViewCallbacks> {

    public AccountManager accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkFacade.getInstance().onPageStart("login_account_page");
        accountManager = new AccountManager();
        accountManager.setAppKey("APP_KEY_PLACEHOLDER");
        QihooAccount[] accounts = accountManager.getAccounts(activity);

        // A missing key reads as false.
        boolean showLastAccount = savedInstanceState.getBoolean("show_last_account");
        AltStringStore altStringStore = new AltStringStore(activity);
        String altStringFrom = (String) altStringStore.load();
        if ("default_360".equals(altStringFrom)) {
            view.onFocusChanged(showLastAccount);
        }
        view.showAccountHistory(filterAccounts(accounts));

        // Any exception here skips the rest of the auto-login setup silently.
        try {
            String autoAccount = savedInstanceState.getString("_quc_subpage_auto_login_account");
            String autoPwd = savedInstanceState.getString("_quc_subpage_auto_login_pwd");
            boolean autoLogin = savedInstanceState.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(autoAccount)) {
                view.setAccount(autoAccount);
                view.checkAccountInput();
            }
            if (!TextUtils.isEmpty(autoAccount) && !TextUtils.isEmpty(autoPwd)) {
                view.setPasswordText(autoPwd);
            }
            // doLogin runs only when the flag, account and password are all present.
            if (autoLogin && !TextUtils.isEmpty(autoAccount) && !TextUtils.isEmpty(autoPwd)) {
                doLogin();
            }
        } catch (Exception ignore) {
        }
    }

    public static Bundle buildAutoLoginArguments(String account, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("_quc_subpage_auto_login_account", account);
        bundle.putString("_quc_subpage_auto_login_pwd", password);
        bundle.putBoolean("_quc_subpage_auto_login", true);
        return bundle;
    }

    @Override
    public void clearViews() {
        DialogUtil.dismiss(loadingHandle);
        super.clearViews();
        // Matches the onPageStart call in onCreate.
        SdkFacade.getInstance().onPageEnd("login_account_page");
    }

    @Override
    public void requestCaptcha() {
        // A null country makes the captcha page resolve one from the activity. The empty mobile
        // means the typed account goes through its username path.
        Bundle bundle = PwdCaptchaVerifyPresenter.buildArguments(null, "", view.getAccount(), view.getPassword());
        bundle.putBoolean("qihoo_account_be_cover", false);
        bundle.putBoolean("qihoo_account_find_password_enter_enable", findPasswordEnterEnable);
        bundle.putString("qihoo_accounts_account_find_pwd_first_way", findPwdFirstWay);
        view.showPicCaptcha(bundle);
    }

    /**
     * Returns null for null input and keeps the original order. For example, three accounts where
     * one qid contains "*" give an array of two.
     */
    public final QihooAccount[] filterAccounts(QihooAccount[] accounts) {
        if (accounts == null) {
            return null;
        }
        ArrayList<QihooAccount> valid = new ArrayList<>();
        for (QihooAccount account : accounts) {
            if (!account.qid.contains("*")) {
                valid.add(account);
            }
        }
        return valid.toArray(new QihooAccount[valid.size()]);
    }

    @Override
    public void onTokenInfo(TokenInfo token) {
        // accountManager is set in onCreate. The account is saved only when the token has a
        // non-empty appId.
        if (accountManager != null && !TextUtils.isEmpty(token.appId)) {
            QihooAccount account = new QihooAccount("noused", token.appId, "noused", "noused", false, null);
            accountManager.save(activity, account);
        }
        AltStringStore altStringStore = new AltStringStore(activity);
        altStringStore.save("default_360");
        if (view != null) {
            LoginViewCallbacks loginViewCallbacks = view;
            // The account dropdown is closed before super.onTokenInfo reports the token.
            loginViewCallbacks.hideAccountDropdown();
        }
        super.onTokenInfo(token);
        // The login kind is logged after the base class has handled the token.
        new CaptchaLogger(activity).logAccount("default_360");
    }

}
