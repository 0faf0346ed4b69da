/*
 * Runs a two-step screen for changing an account's login email. In the first step the user proves
 * access to the current login email with a code; in the second the user enters a new address and
 * confirms it. sendEmailCode asks the server to email a code and, when the server demands one,
 * fetches an image captcha through fetchCaptcha before the user retries; submit validates the
 * input and sends either a security-way check (first step) or the modify request (second step).
 * useLoginEmail selects the step and is set to false only when the check succeeds. The sending and
 * captchaLoading flags block duplicate requests, and timeout dialogs cover each network call.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import account.api.CaptchaRequester;
import app.net.callback.AuthListener;
import app.net.model.RawResponse;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.CheckSecWayRequest;
import account.verification.EmailCodeRequest;
import account.verification.ModifyLoginEmailRequest;
import account.verification.VerifyInfoResponse;
import lib.accounts.ui.base.core.view.ImageCaptchaView;

public class ModifyEmailPresenter extends BasePresenter<ImageCaptchaView> {
    /**
     * Starts as the address read from the saved state and shown masked. Once useLoginEmail is
     * false, each send overwrites it with the typed address, and the success intent returns it.
     */
    public String verifyEmail;

    /**
     * Security credentials read in onCreate and passed to the send, check and modify requests, so
     * onCreate must run first.
     */
    public String securityQ;
    public String securityT;
    /**
     * Given defaults in onCreate when the saved state has no value.
     */
    public String headIconSize;
    public String userInfoFields;

    /**
     * True from the start of a send until a callback or the send timeout clears it; sendEmailCode
     * returns early while it is set.
     */
    public boolean sending = false;
    public EmailCodeRequest emailCodeRequest;
    public TimeoutDialog sendTimeout;
    public TimeoutDialog modifyTimeout;
    /**
     * Compared case-insensitively with each new typed address; a change drops captchaAnswer, so a
     * token obtained while sending to one address is not sent with a different one.
     */
    public String lastEmail = "";
    /**
     * Holds the last captcha response whose image reached the view; while it is non-null, sends
     * and submits read the captcha field and sends pass its contentType.
     */
    public RawResponse captchaResponse = null;
    public boolean captchaLoading = false;

    /**
     * True in the first step: codes go to the current login email with condition "1" and submit
     * runs the check. False after the check succeeds: codes go to the typed address with condition
     * "2" and submit runs the modify request.
     */
    public boolean useLoginEmail = true;

    /**
     * Set to the verifyType of a successful send and passed in place of the captcha type and code
     * on later sends; cleared when the server asks for a captcha again or the address changes.
     */
    public String captchaAnswer = null;

    /**
     * Used for the check and modify timeouts, where only the dialog needs closing.
     */
    public final TimeoutDialog.DismissListener closeListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Also clears sending, so a send whose callback never arrives stops blocking new sends when
     * the timeout dialog fires.
     */
    public final TimeoutDialog.DismissListener resetSendingListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    /**
     * Every branch clears sending and closes the send dialog; the two captcha branches also drop
     * the token and load a new image, so the next send goes out with a typed captcha.
     */
    public final EmailCodeRequest.Callback emailCodeCallback = new EmailCodeRequest.Callback() {

        @Override
        public void onVerifyRequired() {
            sending = false;
            captchaAnswer = null;
            dismissSendDialog();
            fetchCaptcha();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity,
                    AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSuccess(VerifyInfoResponse response) {
            sending = false;
            dismissSendDialog();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            view.cancelVerify();
            captchaAnswer = response.verifyType;
        }

        @Override
        public void onFailure(int type, int code, String message) {
            sending = false;
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getMessage(activity, type, code, message));
            dismissSendDialog();
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            captchaAnswer = null;
            dismissSendDialog();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            fetchCaptcha();
        }
    };

    /**
     * Clears captchaLoading on both outcomes so that a later fetchCaptcha is not blocked forever.
     */
    public final AuthListener captchaListener = new AuthListener() {

        @Override
        public void handleResponse(RawResponse response) {
            captchaLoading = false;
            showCaptcha(response);
        }

        @Override
        public void onStatusCode(int statusCode) {
            captchaLoading = false;
            showError(statusCode);
        }
    };

    public final void dismissSendDialog() {
        DialogUtil.dismiss(activity, sendTimeout);
    }

    /**
     * Ignored while a load is pending; the image or the status code arrives through
     * captchaListener.
     */
    public final void fetchCaptcha() {
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        final CaptchaRequester loader = new CaptchaRequester(activity, AppConfig.getInstance(),
                captchaListener);
        loader.requestCaptcha();
    }

    public final void sendEmailCode() {
        KeyboardUtils.hide(activity);
        if (sending) {
            return;
        }

        if (!useLoginEmail) {
            verifyEmail = view.getEmail();
            if (!EmailValidator.isValid(activity, verifyEmail)) {
                return;
            } else if (!verifyEmail.equalsIgnoreCase(lastEmail)) {
                lastEmail = verifyEmail;
                captchaAnswer = null;
            }
        }

        // Example: a captcha is shown and the user typed "ab12", so code is "ab12" and contentType
        // comes from captchaResponse; with the field empty or no captcha loaded, both are "".
        String code = (captchaResponse != null) ? view.getCaptchaCode() : "";
        String contentType = (captchaResponse != null && !TextUtils.isEmpty(code)) ? captchaResponse.contentType
                : "";

        sending = true;
        sendTimeout = RequestManager.getInstance().showTimeoutDialog(activity, 5,
                resetSendingListener);

        EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
        builder.setClient(AppConfig.getInstance());
        builder.setCallback(emailCodeCallback);
        builder.setApiMethod("CommonAccount.sendCodeByEmail");
        // With "1" the email argument below is null, so the server uses the current login email;
        // with "2" it is verifyEmail.
        builder.setCondition(useLoginEmail ? "1" : "2");
        emailCodeRequest = builder.build();
        // A token from an earlier successful send is sent instead of the captcha
        if (captchaAnswer != null) {
            emailCodeRequest.sendEmailCode(useLoginEmail ? null : verifyEmail, securityQ, securityT, null, null, captchaAnswer);
        } else {
            emailCodeRequest.sendEmailCode(useLoginEmail ? null : verifyEmail, securityQ, securityT, contentType, code, null);
        }
    }

    /**
     * On success, moves to the second step: clears the email input and sets useLoginEmail to
     * false, so the next send and submit target the new address.
     */
    public CheckSecWayRequest.Callback checkSecWayCallback = new CheckSecWayRequest.Callback() {
        @Override
        public void onStart() {
            modifyTimeout = RequestManager.getInstance().showTimeoutDialog(activity, 14,
                    closeListener);
            view.setResetEnabled(false);
        }

        @Override
        public void onError(int type, int code, String message, DataResponse errorInfo) {
            DialogUtil.dismiss(activity, modifyTimeout);
            ErrorDialogManager.getInstance().show(activity, message);
            view.setResetEnabled(true);
        }

        @Override
        public void onSuccess(DataResponse info) {
            DialogUtil.dismiss(activity, modifyTimeout);
            AccountStateCleaner.clean();

            view.resetEmailInput();
            view.setResetEnabled(true);

            useLoginEmail = false;
        }
    };

    /**
     * On success, returns the new q and t values and verifyEmail to the caller with RESULT_OK and
     * closes the screen.
     */
    public ModifyLoginEmailRequest.Callback modifyLoginEmailCallback = new ModifyLoginEmailRequest.Callback() {

        @Override
        public void onStart() {
            modifyTimeout = RequestManager.getInstance().showTimeoutDialog(activity, 14,
                    closeListener);
            view.setResetEnabled(false);
        }

        @Override
        public void onSuccess(String q, String t) {
            DialogUtil.dismiss(activity, modifyTimeout);
            AccountStateCleaner.clean();
            view.setResetEnabled(true);

            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_setting_toast_modify_success));

            Intent intent = new Intent();
            intent.putExtra("qihoo_accounts_setting_q", q);
            intent.putExtra("qihoo_accounts_setting_t", t);
            intent.putExtra("qihoo_account_setting_loginemail", verifyEmail);

            activity.finishWithResultCode(Activity.RESULT_OK, intent);

        }

        @Override
        public void onError(int type, int code, String message, DataResponse errorInfo) {
            DialogUtil.dismiss(activity, modifyTimeout);
            ErrorDialogManager.getInstance().show(activity, message);
            view.setResetEnabled(true);

        }
    };

    /**
     * Captcha input is checked only when the view reports it valid and a captcha has loaded; the
     * verification code is always checked. Then the step chosen by useLoginEmail decides which
     * request runs.
     */
    public final void submit() {

        KeyboardUtils.hide(activity);

        if (view == null) {
            return;
        }
        String captchaString = "";
        if (view.isCaptchaValid()) {
            captchaString = captchaResponse != null ? view.getCaptchaCode() : "";
            if (captchaResponse != null && !EmailCodeValidator.validateCaptcha(activity, captchaString)) {
                return;
            }
        }

        String code = view.getVerifyCode();

        if (!EmailCodeValidator.validateCode(activity, code)) {
            return;
        }

        if (useLoginEmail) {
            CheckSecWayRequest.Builder checkSecWayBuilder = new CheckSecWayRequest.Builder(activity);
            checkSecWayBuilder.setCallback(checkSecWayCallback);
            CheckSecWayRequest checkSecWayRequest = checkSecWayBuilder.build();
            checkSecWayRequest.checkSecWay(securityQ, securityT, "modifyLoginEmail", "loginEmail", code);
        } else {
            // The field is read and validated again here because it can change after a code was
            // sent.
            String loginEmail = view.getEmail();

            if (!EmailValidator.isValid(activity, loginEmail)) {
                return;
            }

            ModifyLoginEmailRequest.Builder modifyLoginEmailBuilder = new ModifyLoginEmailRequest.Builder(activity);
            modifyLoginEmailBuilder.setCallback(modifyLoginEmailCallback);

            ModifyLoginEmailRequest modifyLoginEmailRequest = modifyLoginEmailBuilder.build();
            modifyLoginEmailRequest.modifyLoginEmail(securityQ, securityT, loginEmail, code);
        }

    }

    /**
     * Shows a load failure for the captcha image, built by ErrorMessages from the fixed type and
     * the status code.
     */
    public final void showError(int statusCode) {
        ErrorDialogManager.getInstance().show(activity,
                ErrorMessages.getMessage(activity, 10002, statusCode, ""));
    }

    /**
     * Decodes the body at full size as ARGB_8888 and gives the view a refresh action that calls
     * fetchCaptcha again. captchaResponse is replaced only after the view has accepted the new
     * image.
     */
    public final void showCaptcha(RawResponse response) {
        byte[] result = response.body;
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            op.inSampleSize = 1;
            // An undecodable body yields a null bitmap, and the exception from setDensity is
            // swallowed. The old image stays, and so does captchaResponse.
            Bitmap bm = BitmapFactory.decodeByteArray(result, 0, result.length, op);
            bm.setDensity(DisplayMetrics.DENSITY_HIGH);
            view.setCaptcha(bm, new Action10() {
                @Override
                public void call() {
                    fetchCaptcha();
                }
            });
            captchaResponse = response;
        } catch (Throwable t) {
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For this request and result code only, the result is passed on 200 ms later through a
        // Handler on the current thread, and the screen then closes with it.
        if (requestCode == 241 && resultCode == 1) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.finishWithResultCode(resultCode, data);
                }
            }, 200);
        }

    }

    /**
     * Reads every argument from savedState, so savedState must be non-null; the screen's title
     * area then shows verifyEmail masked.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        verifyEmail = savedState.getString("qihoo_account_verify_email");
        securityQ = savedState.getString("qihoo_account_q");
        securityT = savedState.getString("qihoo_account_t");
        savedState.getString("qihoo_account_qid");
        headIconSize = savedState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = savedState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        view.showMaskEmail(verifyEmail);

    }

    /**
     * Cancels both timeout dialogs and clears the stored account state before the base teardown.
     */
    @Override
    public void clearViews() {
        DialogUtil.cancel(sendTimeout);
        DialogUtil.cancel(modifyTimeout);
        AccountStateCleaner.clean();
        super.clearViews();
    }

    /**
     * Binds the view's handlers again on each resume: the verify action sends a code, the title
     * goes back, and confirm runs submit.
     */
    @Override
    public void onResume() {
        super.onResume();
        view.setVerifyCallback(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });

        view.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });

        view.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();

            }

        });

    }

}
