/*
 * Prompts the user to activate a registered email and sends the activation mail. onCreate
 * schedules sendVerifyEmail after a short delay, and the request reports back through
 * requestListener while tipDialog's timeout reports back through dialogListener. The shared
 * sending flag blocks a second request until one of those callbacks clears it. Buttons on the
 * prompt dialog reach onClick, which closes the prompt, resends the mail, or opens the login view
 * with the cached account and password.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import account.api.ActiveEmailRequest;
import app.net.callback.ProgressCallback;
import app.net.request.AppConfig;
import d.k.a.f.q.presenter.BasePresenter;
import sdk.account.core.ui.base.util.DialogManager;
import sdk.account.core.ui.base.util.LoginCache;
import lib.accounts.ui.base.core.view.TokenViewActions;

/**
 * 提示激活邮箱
 */
public class RegisterEmailActivePresenter extends BasePresenter<TokenViewActions> implements DialogManager.DialogListener {

    public String savedAccount;
    public TimeoutDialog tipDialog;
    public Dialog dialog;

    /**
     * Set at the start of sendVerifyEmail and cleared when the request starts, fails or times out;
     * while it is set, further sends are ignored.
     */
    public boolean sending;

    public final void dismissDialog() {
        DialogUtil.dismissIfShowing(activity, dialog);
    }

    /**
     * Closes both the prompt and the tip dialog, so clearViews leaves neither open.
     */
    public final void dismissDialogs() {
        DialogUtil.dismissQuietly(dialog);
        DialogUtil.dismissQuietly(tipDialog);

    }

    public final void dismissTipDialog() {
        DialogUtil.dismissIfShowing(activity, tipDialog);
    }

    public final ProgressCallback requestListener = new ProgressCallback() {
        @Override
        public void onStart() {
            sending = false;
            dismissTipDialog();
        }

        // Receives an error type, code and message. It clears the flag and the tip dialog, usually
        // reopens the prompt so the user can retry, then shows the text that ErrorMessages maps
        // from those three values.
        @Override
        public void onProgress(int errorType, int errorCode, String errorMessage) {
            sending = false;
            dismissTipDialog();
            // 错误码 1020801 时不再弹出激活提示
            if (errorCode != 1020801) {
                showDialog();
            }
            ErrorDialogManager.getInstance().showError(activity, ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMessage));
        }
    };
    public final TimeoutDialog.DismissListener dialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog tDialog) {
            tDialog.dismiss();
            sending = false;
        }
    };

    /**
     * Runs from the view's submit action: it copies the current account into savedAccount and the
     * cached email, then reopens the prompt.
     */
    public final void restoreEmail() {
        String email = savedAccount = LoginCache.getCurrentAccount(activity);
        LoginCache.setEmail(activity, email);
        showDialog();
    }

    public final void sendVerifyEmail() {
        if (sending) {
            return;
        }
        // The flag is set before the dialog and request are created, so a second call during a
        // send, such as a cancel click, returns at once.
        sending = true;
        tipDialog = RequestManager.getInstance().createTimeoutDialog(activity, 5,
                dialogListener);
        new ActiveEmailRequest(activity, AppConfig.getInstance(), requestListener).sendActiveEmail(
                LoginCache.getCurrentAccount(activity), "");
    }

    public final void showDialog() {
        dialog = DialogManager.getInstance().showDialog(activity, this, 6,
                10002, 20108, "");
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        if (which == R.id.qihoo_accounts_dialog_close) {
            dismissDialog();
        } else if (which == R.id.qihoo_accounts_dialog_cancel) {
            dismissDialog();
            sendVerifyEmail();
        } else if (which == R.id.qihoo_accounts_dialog_ok) {
            dismissDialog();
            // The cached account and password are read here, before the clear calls below run, so
            // the login view receives them.
            navigateWithFlag("qihoo_account_login_view", QihooAccountLoginPresenter.buildAutoLoginArguments(LoginCache.getCurrentAccount(activity),LoginCache.getCurrentPassword(activity)), true);

            LoginCache.clearCurrentAccount(activity, "");
            LoginCache.clearCurrentPassword(activity, "");
        }

    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        // A Handler built without a Looper posts to the current thread's looper, so the first send
        // runs 400 ms after creation on that thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                sendVerifyEmail();
            }
        }, 400L);
    }

    @Override
    public void clearViews() {
        dismissDialogs();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the shown email from the cache and binds the submit action to
        // restoreEmail.
        view.setEmailText(LoginCache.getCurrentAccount(activity));
        view.setSubmitListener(new Action10() {

            @Override
            public void call() {
                restoreEmail();
            }
        });
    }

}
