/*
 * Base login flow that hands a received token to a lazily created SecurityCheckPresenter and
 * reacts to its callbacks. These callbacks show a loading dialog, report errors, and finish the
 * activity with the token. An AccountCallback read from the bundle in onCreate can take over
 * success or failure by returning true, which skips the default handling. The requesting flag is
 * set while the loading dialog is up and cleared by hideLoading.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.net.model.TokenInfo;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.SecurityCheckPresenter;

import org.json.JSONObject;

public class BaseLoginPresenter<T> extends BasePresenter<T> implements SecurityCheckPresenter.Callback {

    public Bundle savedState;
    public AccountCallback callback2;
    public SecurityCheckPresenter accountHelper;

    public boolean requesting;
    public TimeoutDialog loadingHandle;

    public TimeoutDialog.DismissListener dismissListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            hideLoading();
        }
    };

    /**
     * The helper is created once with this presenter as its callback and reused for later tokens
     * and activity results.
     */
    public void startAction(TokenInfo token) {
        if (accountHelper == null) {
            accountHelper = new SecurityCheckPresenter(activity, this);
        }

        accountHelper.check(token);
    }

    /**
     * Example: status 5009 with restTimes "3" rebuilds the message from the two resource strings
     * around 3. A missing or non-numeric value becomes -1 and keeps the server text. For 5009 a
     * message appears only when requestCount is at most 1 and data is non-null; any other status
     * always shows one.
     */
    public void handleError(int errorCode, int statusCode, String error, JSONObject data, int requestCount) {
        if (callback2 != null) {
            if (callback2.onFailure(errorCode, statusCode, error)) {
                return;
            }
        }

        int remainCount = -1;
        if (statusCode == 5009 && data != null) {
            String remain = data.optString("restTimes", "-1");
            try {
                remainCount = Integer.parseInt(remain);
            } catch (Exception e) {
                remainCount = -1;
            }

            if (remainCount <= 5 && remainCount >= 0) {
                // 重写密码错误提示
                error = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_pwd_error_first)
                        + remainCount
                        + ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_pwd_error_last);
            }

            if (requestCount <= 1) {
                ErrorDialogManager.getInstance().show(activity,
                        ErrorMessages.getMessage(activity, errorCode, statusCode, error));
            }
        }

        if (statusCode != 5009) {
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getMessage(activity, errorCode, statusCode, error));
        }
    }

    /**
     * Shows a timeout loading dialog and marks a request as in progress. When the dialog times
     * out, hideLoading closes it.
     */
    @Override
    public void onDismiss2() {
        requesting = true;
        loadingHandle = RequestManager.getInstance().createTimeoutDialog(activity, 1, dismissListener);
    }

    /**
     * Every path hides the loading dialog. The activity finishes with the token only when the
     * token is non-null and the callback does not consume it.
     */
    @Override
    public void onTokenInfo(TokenInfo token) {
        if (token == null) {
            hideLoading();
            return;
        }
        if (callback2 != null) {
            if (callback2.onLoginSuccess(activity, token)) {
                hideLoading();
                return;
            }
        }

        hideLoading();

        if (activity != null) {
            activity.finishWithResult(token);
        }
    }

    @Override
    public void onError(int errorCode, int statusCode, String error, JSONObject data) {
        // requestCount 0 means a 5009 message is not suppressed on this path.
        handleError(errorCode, statusCode, error, data, 0);
    }

    @Override
    public void onLoginSuccess(TokenInfo token) {
    }

    @Override
    public void hideLoading() {
        requesting = false;
        DialogUtil.dismiss(activity, loadingHandle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (accountHelper != null) {
            accountHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A missing callback, a wrong type or a failed read leaves callback2 null, so the default
     * handling applies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        try {
            callback2 = (AccountCallback) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callback2 = null;
        }
    }
}
