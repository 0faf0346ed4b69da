/*
 * Runs third-party authorization login for the presenter's view. onResume registers an auth click
 * listener that either starts authorization through Guard, with a callback built by the flow
 * handler, or lets the handler navigate. While authorization runs, a waiting dialog is shown, and
 * the dialogShowing and dismissed flags track its state. The LoginCallback methods re-show that
 * dialog, hide it, or show errors. A token result gets its platform and appId filled in before it
 * goes to startAction. onCreate must run first, because showAuthDialog and the click listener both
 * read extras.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.strings.AccountStrings;
import app.core.share.Guard;
import app.core.auth.Callback;
import app.login.oauth.LoginCallback;
import app.net.model.TokenInfo;
import d.k.a.f.q.r.cache.AltStringStore;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import lib.accounts.ui.base.core.view.LoginFlowHandler;

import java.util.Map;

/**
 * 基本的在线授权登录功能
 */
public abstract class AbsAuthLoginPresenter extends BaseLoginPresenter<AuthClickBroker> implements
        LoginCallback,
        DialogInterface.OnCancelListener {
    /**
     * Fetched again on each startAuthLogin from the application context rather than the activity.
     */
    public Guard loginHelper;
    public TimeoutDialog dialog;
    /**
     * Guards showAuthDialog so that repeated callbacks reuse one dialog. It is cleared by
     * hideAuthDialog and onCancel.
     */
    public boolean dialogShowing = false;
    /**
     * Reset on each show and set by the dismiss listener, so it tells whether the current dialog
     * has been dismissed; subclasses read it on cancel.
     */
    public boolean dismissed = false;
    public Bundle extras;

    /**
     * 启动授权登录
     *
     * @param type 需要授权登录的类型
     */
    public void startAuthLogin(String type, Callback cb) {
        if (activity == null) {
            return;
        }
        // The dialog goes up before authorize is called, so the waiting state is visible during
        // the whole authorization.
        showAuthDialog();
        loginHelper = Guard.getInstance(activity.getApplicationContext());
        loginHelper.authorize(activity, type, cb);
    }

    public void hideAuthDialog() {
        dialogShowing = false;
        DialogUtil.closeDialog(activity, dialog);
    }

    /**
     * 正在授权 Dialog，提示等待
     */
    public final void showAuthDialog() {
        if (dialogShowing) return;
        dismissed = false;
        dialogShowing = true;
        // The first-page extra selects loading variant 17 for the bind page and 1 otherwise;
        // extras must be non-null here.
        if ("qihoo_account_auth_bind".equals(extras.getString("qihoo_account_first_page"))) {
            dialog = RequestManager.getInstance().showLoading(activity, 17, this);
        } else {
            dialog = RequestManager.getInstance().showLoading(activity, 1, this);
        }
        // Any dismissal resets the flag through hideAuthDialog, so the next showAuthDialog builds
        // a fresh dialog instead of returning early.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed = true;
                hideAuthDialog();
            }
        });
    }

    @Override
    public void onDismiss2() {
        if (activity == null) {
            return;
        }
        showAuthDialog();
    }

    @Override
    public void onAuthorized(final String type, final int authType, final Map<String, String> authData) {
        if (activity == null) {
            return;
        }
        showAuthDialog();
    }

    @Override
    public void onError(int errType, final int errCode, final String errMsg) {
        if (activity == null) {
            return;
        }
        hideAuthDialog();

        // callback2 may consume the failure by returning true, which skips the error dialog.
        if (callback2 != null && callback2.onFailure(errType, errCode, errMsg))
            return;
        // This type and code pair is shown as code 20024 with the not-installed string in place of
        // errMsg.
        if (errType == 10003 && errCode == 35003) {
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getErrorMessage(

                            activity,
                            errType,
                            20024,
                            ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_wx_not_installed)));
        } else {
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getErrorMessage(
                            activity,
                            errType, errCode, errMsg
                    )
            );
        }

    }

    @Override
    public void onResult(String type, TokenInfo info) {
        if (activity == null) {
            return;
        }
        info.platform = type;
        new AltStringStore(activity).save(type);
        // Falls back to username when nickname is empty; for example, nickname "" and username
        // "abc" give appId "abc".
        info.appId = TextUtils.isEmpty(info.nickname) ? info.username : info.nickname;
        startAction(info);
    }

    @Override
    public void onCancel2(String result) {
        if (activity == null) {
            return;
        }
        hideAuthDialog();
    }

    @Override
    public void hideLoading() {
        if (activity == null) {
            return;
        }
        hideAuthDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The canceled dialog is already closing, so only the reference is dropped and the flag
        // cleared.
        dialogShowing = false;
        this.dialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        view.setAuthClickListener(new AuthClickBroker.AuthClickListener() {
            @Override
            public void onAuthClick(final String platform, LoginFlowHandler flowHandler) {
                // The presenter authorizes itself only for supported, non-default handlers; in
                // every other case the handler navigates on its own.
                if (flowHandler.isSupported() && !flowHandler.isDefault()) {
                    startAuthLogin(platform, flowHandler.createCallback(activity, extras, AbsAuthLoginPresenter.this));
                } else {
                    flowHandler.handleNavigation(platform, AbsAuthLoginPresenter.this, extras);
                }
            }
        });
    }

    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        this.extras = extras;
    }

    @Override
    public void clearViews() {
        // The auth dialog is dismissed before the base class clears its views.
        DialogUtil.dismissDialog(dialog);
        super.clearViews();
    }
}
