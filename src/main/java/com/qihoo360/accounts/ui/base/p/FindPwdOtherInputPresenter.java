/*
 * Drives the email step of password recovery: it validates the entered address, asks the server
 * through CommonAccount.sendCodeByEmail to send a code, and moves to the next page. sendEmailCode
 * sets a shared requesting flag and shows a loading dialog. emailCallback clears both on every
 * outcome, opening the code-entry page on success, the email verify page when a captcha or
 * verification is required, or an error dialog on failure. onResume wires the reset button and the
 * switch-to-phone button to these methods.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import sdk.log.SdkFacade;
import app.net.request.AppConfig;
import app.account.strings.AccountStrings;
import sdk.account.core.ui.base.common.type.FromTag;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import sdk.account.core.ui.base.util.AccountStateCleaner;
import sdk.account.core.ui.base.util.DialogUtil;
import sdk.account.core.ui.base.util.EmailValidator;
import sdk.account.core.ui.base.util.ErrorMessages;
import sdk.account.core.ui.base.util.KeyboardUtils;
import sdk.account.core.ui.base.util.RequestManager;
import lib.accounts.ui.base.core.view.PanelViewActions;

public class FindPwdOtherInputPresenter extends BasePresenter<PanelViewActions> {

    /**
     * Blocks repeat sends while a request is running; every callback branch and the dialog timeout
     * reset it.
     */
    public boolean requesting = false;
    public TimeoutDialog loadingDialog;
    public EmailCodeRequest emailCodeRequest;
    /**
     * Set from verifyType after a successful send; once set, every later send passes it as the
     * last argument.
     */
    public String captchaToken = null;
    /**
     * Address read at send time; the callbacks use it to build the next page's arguments.
     */
    public String emailAccount;
    public Bundle savedBundle;

    /**
     * On timeout only the flag is reset and the dialog closed; a reply arriving later still
     * reaches emailCallback.
     */
    public final TimeoutDialog.DismissListener dialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            requesting = false;
            dialog.dismiss();
        }
    };

    public final EmailCodeRequest.Callback emailCallback = new EmailCodeRequest.Callback() {

        @Override
        public void onVerifyRequired() {
            requesting = false;
            dismissLoading();
            openEmailVerifyPage(emailAccount);
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSuccess(VerifyInfoResponse info) {
            requesting = false;
            dismissLoading();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));

            // Stored for reuse, so later sends switch from the null-token call to the token call.
            captchaToken = info.verifyType;

            openVerifyPage(emailAccount);
        }

        @Override
        public void onFailure(int id, int errno, String error) {
            // Failures stay on this page and only show the mapped error.
            requesting = false;
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, id, errno, error));
            dismissLoading();
        }

        @Override
        public void onCaptchaRequired() {
            requesting = false;
            dismissLoading();
            openEmailVerifyPage(emailAccount);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Reused unchanged when switching to the phone input page.
        savedBundle = saveInstance;
    }

    @Override
    public void clearViews() {
        DialogUtil.cancelTimeoutDialog(loadingDialog);
        AccountStateCleaner.clearAccountState();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handlers are replaced on each resume; each runs its action before posting the analytics
        // event.
        view.setResetAction(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
                SdkFacade.getInstance().postWithSrc("emailRePwd_getSms_button");
            }
        });

        view.setOtherWayAction(new Action10() {
            @Override
            public void call() {
                openMobileInputPage();
                SdkFacade.getInstance().postWithSrc("emailRePwd_mobileReset_button");
            }
        });
    }

    public final void sendEmailCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (requesting) {
            return;
        }

        emailAccount = view.getEmail();
        // An invalid address returns before the flag or the dialog is set, so nothing needs
        // undoing.
        if (!EmailValidator.validateEmail(activity, emailAccount)) {
            return;
        }
        requesting = true;
        loadingDialog = RequestManager.getInstance().showLoading(activity, 5,
                dialogListener);
        // Built on the first send and reused, so the API method, condition and callback are fixed
        // at build time.
        if (emailCodeRequest == null) {
            EmailCodeRequest.Builder b = new EmailCodeRequest.Builder(activity);
            b.setClient(AppConfig.getInstance());
            b.setApiMethod("CommonAccount.sendCodeByEmail");
            b.setCondition("1");
            b.setCallback(emailCallback);
            emailCodeRequest = b.build();
        }
        if (captchaToken != null) {
            emailCodeRequest.sendEmailCode(emailAccount, null, null, null, null, captchaToken);
        } else {
            emailCodeRequest.sendEmailCode(emailAccount, null, null, null, null, null);
        }
    }

    public final void openMobileInputPage() {
        navigateDefault("qihoo_account_find_pwd_input", savedBundle);
    }

    public final void dismissLoading() {
        DialogUtil.dismissDialog(activity, loadingDialog);
    }

    /**
     * Email verify page in FINDPASEMAIL mode with voice off, shown through the view's
     * showSmsVerify.
     */
    public final void openEmailVerifyPage(String account) {
        Bundle b = CaptchaVerifyPresenter.buildEmailArgs(FromTag.FINDPWD, account);
        b.putBoolean("key.need.voice", false);
        b.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASEMAIL.name());
        view.showSmsVerify(b);
    }

    /**
     * The success page arguments carry only the source tag and the address.
     */
    public final void openVerifyPage(String account) {
        Bundle b = CaptchaVerifyPresenter.buildEmailArgs(FromTag.FINDPWD, account);
        view.showOtherWay(b);
    }

}
