/*
 * Runs the email-registration input screen. The view's register button triggers a request for an
 * email verification code, and its other button opens mobile registration. sendEmailCode checks
 * license acceptance and email format, shows a loading dialog, and sends through one lazily built
 * EmailCodeRequest. That request's callback routes to the captcha page, the error handling, or the
 * code-verify step. The sending flag blocks duplicate sends: it is set before a request and
 * cleared by each of the four callbacks and by the loading timeout. Errors from that callback and
 * those delivered to onActivityResult under request code 15 both go through handleSendError.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import sdk.log.SdkFacade;
import app.net.request.AppConfig;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import sdk.account.core.ui.base.util.DialogManager;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import lib.accounts.ui.base.core.view.ScreenViewActions;

import java.util.HashMap;

/**
 * 邮箱号输入
 */
public class EmailRegisterInputPresenter extends BasePresenter<ScreenViewActions> {

    public Dialog errorDialog;

    public AccountCallback callbackListener;

    /**
     * email holds the address of the latest send attempt. lastEmail is compared with it to decide
     * when a stored captchaToken must be dropped.
     */
    public String email = "";
    public String lastEmail = "";
    public Bundle arguments;
    public boolean sending = false;

    /**
     * This is the loading dialog of the request in flight. It is replaced on each send and closed
     * by every callback and by clearViews.
     */
    public TimeoutDialog pendingSendTask;

    public EmailCodeRequest emailCodeRequest;
    /**
     * Holds the verifyType of the last successful response, which is resent with later requests
     * for the same address. Null means there is no token.
     */
    public String captchaToken = null;

    @Override
    public void clearViews() {
        // Shared account state is reset and both dialogs are dismissed before the parent clears
        // the views.
        AccountStateCleaner.reset();
        DialogUtil.dismissDialog(errorDialog);
        DialogUtil.dismissDialog(pendingSendTask);
        super.clearViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 15:
                // Only a RESULT_OK result is read. A missing error type or code defaults to 0.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                int errorType = data.getIntExtra("errorType", 0);
                int errorCode = data.getIntExtra("errorCode", 0);
                String errorMsg = data
                        .getStringExtra("errorMessage");
                handleSendError(errorType, errorCode, errorMsg);
                break;
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        this.arguments = arguments;
        try {
            // A missing listener or one of the wrong type leaves callbackListener null, and
            // handleSendError then skips it.
            callbackListener = (AccountCallback) arguments
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on each resume. The register action also posts an
        // emailRegister_getSms_button event after starting the send.
        view.setRegisterListener(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
                SdkFacade.getInstance().postWithSrc("emailRegister_getSms_button");
            }
        });

        view.setMobileRegisterListener(new Action10() {
            @Override
            public void call() {
                navigateDefault("qihoo_account_mobile_register_input", arguments);
            }
        });
    }

    public final TimeoutDialog.DismissListener loadingDismissListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // If the loading dialog times out before any callback runs, clearing sending here lets
            // the user tap again.
            sending = false;
            dialog.dismiss();
        }
    };

    public final void cancelPendingSend() {
        DialogUtil.closeDialog(activity, pendingSendTask);
    }

    /**
     * 开始请求邮箱验证码
     */
    public final void sendEmailCode() {

        KeyboardUtils.hideSoftInput(activity);

        // The keyboard is hidden even during a running send. The sending flag then turns the tap
        // into a no-op.
        if (sending) {
            return;
        }

        // Without license acceptance, an error built from type 10002 and code 201010 is shown and
        // nothing is sent.
        if (!view.isLicenseAccepted()) {
            ErrorDialogManager.getInstance().show(
                    activity,
                    ErrorMessages.getErrorMessage(activity,
                            10002,
                            201010,
                            ""));
            return;
        }

        this.email = view.getAccountName();

        // 邮箱格式检验
        if (!EmailValidator.checkEmail(activity,email))
            return;

        // sending is set before the loading dialog opens. The dialog gets 5 and the listener that
        // clears sending on timeout.
        this.sending = true;

        pendingSendTask = RequestManager.getInstance().showLoading(activity, 5, loadingDismissListener);

        // The request and its callback are built once and reused for every later send.
        if (emailCodeRequest == null) {
            EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
            builder.setClient(AppConfig.getInstance());
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("2");
            builder.setCallback(sendCodeListener);
            emailCodeRequest = builder.build();
        }

        // The comparison ignores case, so changing only the letter case keeps the token, while any
        // other change clears it.
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            captchaToken = null;
        }

        // The token travels in the last argument. Without a token, every optional argument is
        // null.
        if (captchaToken != null) {
            emailCodeRequest.sendEmailCode(email, null, null, null, null, captchaToken);
        } else {
            emailCodeRequest.sendEmailCode(email, null, null, null, null, null);
        }
    }

    public final EmailCodeRequest.Callback sendCodeListener = new EmailCodeRequest.Callback() {

        @Override
        public void onVerifyRequired() {
            // Sending is cleared and the loading dialog closed first, then the captcha error text
            // is shown and the email captcha page opened.
            sending = false;
            cancelPendingSend();

            ErrorDialogManager.getInstance()
                    .show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
            openEmailCaptcha(email);
        }

        @Override
        public void onFailure(int arg0, int errorCode, String errorMsg) {
            // The loading dialog is closed before the error dialog appears. The failure is then
            // posted as an event with type, code and message joined in one string.
            sending = false;
            cancelPendingSend();
            handleSendError(arg0, errorCode, errorMsg);

            HashMap errorMap = new HashMap<>();
            errorMap.put("error", "onSmsCodeError : errorcode=" + errorCode + ",errorType=" + arg0 + ",errorMsg=" + errorMsg);
            SdkFacade.getInstance().postWithParams("emailRegister_getSmsFail_jk", errorMap);
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            cancelPendingSend();

            openEmailCaptcha(email);
        }

        @Override
        public void onSuccess(VerifyInfoResponse response) {
            sending = false;
            cancelPendingSend();

            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            // Keeping verifyType as captchaToken means a resend to the same address includes it.
            captchaToken = response.verifyType;
            openEmailCodeVerify(email);

            SdkFacade.getInstance().postWithSrc("emailRegister_getSmsSuccess_jk");
        }
    };

    /**
     * The message is built from three parts in order: the default-first text, the given string
     * coloured with the view's registered colour, then the default-last and prompt-last texts.
     * handleSendError passes the email here.
     */
    public final CharSequence buildErrorMessage(String phone) {

        SpannableString orig = new SpannableString(phone);
        ForegroundColorSpan coloring = new ForegroundColorSpan(view.getRegisteredColor());
        // The colour covers the whole argument, which sits between the default first and last
        // strings.
        orig.setSpan(coloring, 0, phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ret = new SpannableStringBuilder();
        ret.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_email_message_default_first));
        ret.append(orig);
        ret.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_default_last));
        ret.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return ret;
    }

    public final void handleSendError(int errorType, int errorCode, String errorMsg) {

        // 邮箱已被注册时弹窗提示直接登录
        if (errorCode == 201) {
            // The type is captured for the dialog. errorCode is rewritten to 201014, so
            // callbackListener below also receives 201014 instead of 201.
            final int originalErrorType = errorType;
            errorCode = 201014;
            final CharSequence message = buildErrorMessage(email);
            errorDialog = DialogManager.getInstance().showDialog(activity, new DialogManager.DialogListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    // Cancel or close only dismisses the dialog. OK closes it and opens the login
                    // view, with the email preset under _quc_subpage_auto_login_account in the
                    // shared arguments bundle.
                    if (which == R.id.qihoo_accounts_dialog_cancel
                            || which == R.id.qihoo_accounts_dialog_close) {
                        dialog.dismiss();
                    } else if (which == R.id.qihoo_accounts_dialog_ok) {
                        DialogUtil.closeDialog(activity, errorDialog);
                        arguments.putString("_quc_subpage_auto_login_account", email);
                        view.showLoginView(arguments);
                    }
                }
            }, 2, originalErrorType,
                    201014, message);
        } else {
            ErrorDialogManager.getInstance().show(
                    activity,
                    ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMsg));
        }

        // callbackListener hears of every send error after the dialog is shown.
        if (callbackListener != null) {
            if (callbackListener.onFailure(errorType, errorCode, errorMsg)) {

            }
        }
    }

    public final void openEmailCaptcha(String email) {
        // The captcha page is requested with voice disabled and REGISTEREMAIL mode, then handed to
        // the view through fillSaveState.
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(FromTag.REGISTER, email);
        args.putBoolean("key.need.voice", false);
        args.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.REGISTEREMAIL.name());
        view.fillSaveState(args);
    }

    public final void openEmailCodeVerify(String email) {
        // After a code is sent, the view opens the email registration step with register-tagged
        // email arguments.
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(FromTag.REGISTER, email);
        view.showEmailRegister(args);
    }
}
