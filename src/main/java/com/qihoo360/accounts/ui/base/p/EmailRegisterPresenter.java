/*
 * Drives e-mail registration in two steps: it sends a verification code to the entered address,
 * then submits that code with a password, which first passes a weak-password check and then goes
 * to registration. The view's two action hooks start these steps. The outcome comes back through
 * callback fields held on the presenter. Two busy flags, emailSending and smsSending, block a
 * repeat tap while a request is pending. The callbacks and dialog timeouts shown here clear those
 * flags again. A verify type returned by a successful send changes how the next code is requested.
 * An "already registered" error offers to switch to login with the same address and password.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.PasswordValidator;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import sdk.log.SdkFacade;
import account.api.EmailRegisterRequester;
import account.api.WeakPwdChecker;
import app.net.callback.FailureCallback;
import app.net.callback.TokenCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import sdk.account.core.ui.base.util.DialogManager;
import d.k.a.f.q.r.cache.AltStringStore;
import lib.accounts.ui.base.core.view.SwitchViewActions;

import java.util.HashMap;

/**
 * The presenter keeps the loading and error dialogs it opens so that clearViews and the callbacks
 * can close them later.
 */
public class EmailRegisterPresenter extends BasePresenter<SwitchViewActions> {

    /**
     * This is the creation bundle. It is kept so the auto-login arguments built in showError can
     * be merged into it before the screen navigates to login.
     */
    public Bundle arguments;
    /**
     * This loading dialog stays open while the registration submit runs, across both the
     * weak-password check and the register call.
     */
    public TimeoutDialog smsRequest;
    public TimeoutDialog emailRequest;
    public AccountCallback callbackListener;
    /**
     * The captcha pair is read from the bundle. It is sent with the e-mail code request when no
     * verify type is known, and it is always passed to registerByEmail.
     */
    public String captchaUc;
    public String captchaSc;
    /**
     * This dialog is shown only for error 1037. It is stored so its OK handler can dismiss it
     * through DialogUtil.
     */
    public Dialog errorDialog;
    /**
     * This flag is set before the e-mail code request starts. Each emailSenderListener outcome and
     * the loading dialog's timeout clear it.
     */
    public boolean emailSending = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 12 restarts the countdown whatever resultCode is. It is
        // skipped if the view is gone.
        if (requestCode == 12 && this.view != null) {
            this.view.startCodeTimer();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.arguments = bundle;
        // If getSerializable throws, for example because the stored value is not an
        // AccountCallback, the listener becomes null. Every later check then skips notification.
        try {
            this.callbackListener = (AccountCallback) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception unused) {
            this.callbackListener = null;
        }
        // The address defaults to an empty string, so the validators receive an empty value rather
        // than null.
        this.email = bundle.getString("key.email", "");
        this.captchaUc = bundle.getString("key.sms.captcha_uc");
        this.captchaSc = bundle.getString("key.sms.captcha_sc");
        // When the bundle carries a verify type, the first sendEmailCode uses it instead of the
        // captcha pair.
        this.vt = bundle.getString("key.sms.vt");
        // The countdown starts as soon as the screen is created, before this presenter sends
        // anything.
        this.view.startCodeTimer();
    }

    @Override
    public void clearViews() {
        // Both loading dialogs and the error dialog are closed, and account state is cleared,
        // before the base class cleanup runs.
        DialogUtil.closeDialog(this.smsRequest);
        DialogUtil.closeDialog(this.errorDialog);
        AccountStateCleaner.clear();
        DialogUtil.closeDialog(this.emailRequest);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handlers are bound again on each resume. Each one starts its request and then sends
        // its analytics event.
        this.view.setOnRegisterAction(new Action10() {
            @Override
            public void call() {
                EmailRegisterPresenter.this.sendSmsCode();
                SdkFacade.getInstance().sendEvent("emailSms_submit_button");
            }
        });
        this.view.setOnSendCodeAction(new Action10() {
            @Override
            public void call() {
                EmailRegisterPresenter.this.sendEmailCode();
                SdkFacade.getInstance().sendEvent("emailSms_sendCode_button");
            }
        });
    }

    public String email = "";
    public boolean smsSending = false;
    public String vt = null;

    public final void dismissSmsRequest() {
        DialogUtil.dismissDialog(this.activity, this.smsRequest);
    }

    public final void dismissEmailRequest() {
        DialogUtil.dismissDialog(this.activity, this.emailRequest);
    }

    /**
     * The sender is built once, on first use, and reused, so its results always go to
     * emailSenderListener.
     */
    public EmailCodeRequest emailSender;
    public final void sendEmailCode() {
        KeyboardUtils.hideSoftInput(this.activity);
        // A send already in progress, or an address that fails EmailValidator, makes the tap do
        // nothing here.
        if (!this.emailSending && EmailValidator.check(this.activity, this.email)) {
            this.emailSending = true;
            // The loading dialog carries emailCaptchaListener, whose timeout clears emailSending.
            this.emailRequest = RequestManager.getInstance().showLoadingDialog(this.activity, 5, this.emailCaptchaListener);
            if (this.emailSender == null) {
                EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(this.activity);
                builder.setClient(AppConfig.getInstance());
                builder.setApiMethod("CommonAccount.sendCodeByEmail");
                builder.setCondition("2");
                builder.setCallback(this.emailSenderListener);
                this.emailSender = builder.build();
            }
            // The request takes one of two forms. If vt is set, from the bundle or an earlier
            // successful send, only the verify type goes with the address. Otherwise the captcha
            // sc and uc values are sent. For example, once a send stores a verify type, a resend
            // takes the first branch.
            String verifyType = this.vt;
            if (verifyType != null) {
                this.emailSender.sendEmailCode(this.email, null, null, null, null, verifyType);
            } else {
                this.emailSender.sendEmailCode(this.email, null, null, this.captchaSc, this.captchaUc, null);
            }
        }
    }

    public final void sendSmsCode() {
        KeyboardUtils.hideSoftInput(this.activity);
        // The checks run in order: view present, not busy, address, e-mail code, then password.
        // Any failure returns before smsSending is set.
        if (this.view != null && !this.smsSending && EmailValidator.check(this.activity, this.email)) {
            final String emailCode = this.view.getEmailCode();
            if (EmailCodeValidator.check(this.activity, emailCode)) {
                final String password = this.view.getPassword();
                if (PasswordValidator.check(this.activity, password)) {
                    this.smsSending = true;
                    // The dialog opened here is closed by smsListener, by the weak-password
                    // failure, or by its own timeout.
                    this.smsRequest = RequestManager.getInstance().showLoadingDialog(this.activity, 2, this.smsCaptchaListener);
                    new WeakPwdChecker(this.activity, AppConfig.getInstance(), new FailureCallback() {
                        @Override
                        public void onSuccess() {
                            // The argument order is address, password, captcha sc, captcha uc,
                            // then e-mail code. The register result arrives in smsListener.
                            new EmailRegisterRequester(EmailRegisterPresenter.this.activity, AppConfig.getInstance(), EmailRegisterPresenter.this.smsListener).registerByEmail(EmailRegisterPresenter.this.email, password, EmailRegisterPresenter.this.captchaSc, EmailRegisterPresenter.this.captchaUc, emailCode);
                        }

                        @Override
                        public void onFailure(int errno, int subCode, String message) {
                            // A rejected password clears the busy flag and closes the dialog, so
                            // the user can enter another password and submit again.
                            EmailRegisterPresenter.this.smsSending = false;
                            EmailRegisterPresenter.this.dismissSmsRequest();
                            ErrorDialogManager.getInstance().show(EmailRegisterPresenter.this.activity, ErrorMessages.getErrorMessage(EmailRegisterPresenter.this.activity, errno, subCode, message));
                        }
                    }).checkWeakPwd(this.email, password);
                }
            }
        }
    }

    /**
     * The message is built from the default opening text, the coloured address, and two closing
     * texts. The colour is read from the view, so a view must be attached.
     */
    public final CharSequence buildErrorMessage(String email) {
        SpannableString spannableString = new SpannableString(email);
        // The highlight covers the whole e-mail. An empty string gives a zero-length span.
        spannableString.setSpan(new ForegroundColorSpan(this.view.getHighlightColor()), 0, email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_error_reg_email_message_default_first));
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append(ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_default_last));
        spannableStringBuilder.append(ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return spannableStringBuilder;
    }

    public final void showError(int errorType, int errorCode, String errorMessage) {
        if (errorCode == 1037) {
            // The e-mail is already registered: offer to log in with it instead
            final CharSequence buildErrorMessage = buildErrorMessage(this.email);
            this.errorDialog = DialogManager.getInstance().showDialog(this.activity, new DialogManager.DialogListener() {
                @Override
                public void onClick(Dialog dialog, int i) {
                    // Cancel and close only dismiss. OK closes the stored dialog, builds
                    // auto-login arguments from the address and the password still typed in the
                    // view, merges them into arguments, and opens the login view with the flag set
                    // to true.
                    if (i == R.id.qihoo_accounts_dialog_cancel || i == R.id.qihoo_accounts_dialog_close) {
                        dialog.dismiss();
                    } else if (i == R.id.qihoo_accounts_dialog_ok) {
                        DialogUtil.dismissDialog(EmailRegisterPresenter.this.activity, EmailRegisterPresenter.this.errorDialog);
                        Bundle buildAutoLoginArguments = QihooAccountLoginPresenter.buildAutoLoginArguments(EmailRegisterPresenter.this.email, EmailRegisterPresenter.this.view.getPassword());
                        EmailRegisterPresenter.this.arguments.putAll(buildAutoLoginArguments);
                        EmailRegisterPresenter.this.navigateWithFlag("qihoo_account_login_view", buildAutoLoginArguments, true);
                    }
                }
            }, 2, errorType, 201014, buildErrorMessage);
            // The callback receives 201014 instead of 1037, while errorMessage is unchanged. For
            // example, showError(2, 1037, "m") shows the login offer and then calls onNotify(2,
            // 201014, "m").
            errorCode = 201014;
        } else {
            ErrorDialogManager.getInstance().show(this.activity, ErrorMessages.getErrorMessage(this.activity, errorType, errorCode, errorMessage));
        }
        AccountCallback accountCallback = this.callbackListener;
        // The listener is notified after either dialog is shown, so it hears about every error
        // that passes through here.
        if (accountCallback != null) {
            accountCallback.onNotify(errorType, errorCode, errorMessage);
        }
    }

    public final void showCaptchaVerify(String email) {
        // The captcha screen gets register as its source, a verify flag set to true, voice
        // disabled, and the REGISTEREMAIL verify mode.
        Bundle buildEmailArgs = CaptchaVerifyPresenter.buildEmailArgs(FromTag.REGISTER, email);
        buildEmailArgs.putBoolean("key.source.verify", true);
        buildEmailArgs.putBoolean("key.need.voice", false);
        buildEmailArgs.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.REGISTEREMAIL.name());
        this.view.showCaptchaVerifyView(buildEmailArgs);
    }
    /**
     * Every result below clears emailSending and closes the e-mail loading dialog, so another send
     * becomes possible.
     */
    public final EmailCodeRequest.Callback emailSenderListener = new EmailCodeRequest.Callback() {

        @Override
        public void onVerifyRequired() {
            EmailRegisterPresenter.this.emailSending = false;
            EmailRegisterPresenter.this.dismissEmailRequest();
            EmailRegisterPresenter.this.showCaptchaVerify(EmailRegisterPresenter.this.email);
            ErrorDialogManager.getInstance().show(EmailRegisterPresenter.this.activity, ResourceUtils.getString(EmailRegisterPresenter.this.activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onCaptchaRequired() {
            EmailRegisterPresenter.this.emailSending = false;
            EmailRegisterPresenter.this.dismissEmailRequest();
            EmailRegisterPresenter.this.showCaptchaVerify(EmailRegisterPresenter.this.email);
        }

        @Override
        public void onFailure(int type, int errCode, String errMsg) {
            EmailRegisterPresenter.this.emailSending = false;
            ErrorDialogManager.getInstance().show(EmailRegisterPresenter.this.activity, ErrorMessages.getErrorMessage(EmailRegisterPresenter.this.activity, type, errCode, errMsg));
            if (EmailRegisterPresenter.this.callbackListener != null) {
                EmailRegisterPresenter.this.callbackListener.onNotify(type, errCode, errMsg);
            }
            EmailRegisterPresenter.this.dismissEmailRequest();
        }

        @Override
        public void onSuccess(VerifyInfoResponse verifyInfoResponse) {
            EmailRegisterPresenter.this.emailSending = false;
            EmailRegisterPresenter.this.dismissEmailRequest();
            ErrorDialogManager.getInstance().show(EmailRegisterPresenter.this.activity, ResourceUtils.getString(EmailRegisterPresenter.this.activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            // The countdown restarts, and the returned verify type is stored so the next
            // sendEmailCode takes the verify-type branch.
            EmailRegisterPresenter.this.view.startCodeTimer();
            EmailRegisterPresenter.this.vt = verifyInfoResponse.verifyType;
        }
    };
    /**
     * This listener receives the registration result. Each of its outcomes clears smsSending and
     * closes the submit dialog.
     */
    public final TokenCallback smsListener = new TokenCallback() {

        @Override
        public void onTokenInfo(TokenInfo tokenInfo) {
            EmailRegisterPresenter.this.smsSending = false;
            // A fixed string is saved through AltStringStore before the dialog closes.
            new AltStringStore(EmailRegisterPresenter.this.activity).save("default_360");
            EmailRegisterPresenter.this.dismissSmsRequest();
            // The activity finishes with the token and the success event is sent only when there
            // is no callback, or the callback's onLoginSuccess returns false.
            if (EmailRegisterPresenter.this.callbackListener == null || !EmailRegisterPresenter.this.callbackListener.onLoginSuccess(EmailRegisterPresenter.this.activity, tokenInfo)) {
                EmailRegisterPresenter.this.activity.finishWithResultCopy(tokenInfo);
                SdkFacade.getInstance().sendEvent("emailSms_submitSuccess_jk");
            }
        }

        @Override
        public void onWarning(int errno, int subCode, String message) {
            EmailRegisterPresenter.this.smsSending = false;
            EmailRegisterPresenter.this.dismissSmsRequest();
            // A warning with an empty message closes the dialog silently, without showing an
            // error.
            if (!TextUtils.isEmpty(message)) {
                ErrorDialogManager.getInstance().show(EmailRegisterPresenter.this.activity, ErrorMessages.getErrorMessage(EmailRegisterPresenter.this.activity, errno, subCode, message));
            }
        }

        @Override
        public void onFinish() {
            // Clearing here as well leaves the screen usable again whichever result callbacks have
            // run.
            EmailRegisterPresenter.this.smsSending = false;
            EmailRegisterPresenter.this.dismissSmsRequest();
        }

        @Override
        public void onError(int errno, int subCode, String message) {
            EmailRegisterPresenter.this.smsSending = false;
            EmailRegisterPresenter.this.dismissSmsRequest();
            // Runs before showError, which may rewrite 1037 for the callback; the logged code
            // below is still the original subCode.
            ErrorMessages.handleErrorCode(subCode);
            EmailRegisterPresenter.this.showError(errno, subCode, message);
            HashMap hashMap = new HashMap();
            // For example, errno=2, subCode=1037, message="x" logs "onSmsCodeError :
            // errorcode=1037,errorType=2,errorMsg=x".
            hashMap.put("error", "onSmsCodeError : errorcode=" + subCode + ",errorType=" + errno + ",errorMsg=" + message);
            // The failure text built above is posted under its own event name, after the error has
            // been shown.
            SdkFacade.getInstance().postWithParams("emailSms_submitFail_jk", hashMap);
        }
    };

    /**
     * When the e-mail loading dialog times out, the busy flag is cleared and the dialog dismissed,
     * so the user can tap send again.
     */
    public final TimeoutDialog.DismissListener emailCaptchaListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            EmailRegisterPresenter.this.emailSending = false;
            dialog.dismiss();
        }
    };
    /**
     * When the submit dialog times out, it is dismissed and smsSending is cleared, which unlocks
     * the register action.
     */
    public final TimeoutDialog.DismissListener smsCaptchaListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            EmailRegisterPresenter.this.smsSending = false;
        }
    };
}
