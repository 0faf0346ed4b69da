/*
 * Drives an email-binding screen in two steps: sending a verification code to the typed address,
 * then binding that address with the code the user enters. sendEmailCode and the emailCodeListener
 * callbacks share the sending flag, the captcha response and a reusable captcha token. Whenever
 * the server asks for a captcha, fetchCaptcha and captchaListener load one and showCaptcha
 * displays it. bindEmail checks the form and sends the bind request, and smsCodeListener finishes
 * the activity with q, t and the email on success. onCreate must run before either request,
 * because both requests pass the verifyQ and verifyT values it reads.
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

import sdk.log.SdkFacade;
import account.api.CaptchaRequester;
import app.net.callback.AuthListener;
import app.net.model.RawResponse;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.BindEmailRequest;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import lib.accounts.ui.base.core.view.AccountFormView;

import java.util.HashMap;
import java.util.Map;

public class BindEmailPresenter extends BasePresenter<AccountFormView> {
    /**
     * Shown while an email code is being sent. Each emailCodeListener callback dismisses it, and
     * clearViews cancels it.
     */
    public TimeoutDialog loadingDialog;
    /**
     * Set just before a send and cleared by every emailCodeListener callback and by a
     * loading-dialog timeout, so at most one send runs at a time.
     */
    public boolean sending = false;
    /**
     * Address of the last code send. smsCodeListener reports this field, not the address read
     * inside bindEmail.
     */
    public String email;
    public String verifyQ;
    public String verifyT;
    public TimeoutDialog captchaDialog;
    public EmailCodeRequest emailCodeSender;
    /**
     * Last captcha response that was actually shown. While it is null, no captcha text or content
     * type is sent.
     */
    public RawResponse captcha = null;
    /**
     * Set while a captcha request is in flight, so repeated captcha prompts start only one
     * request.
     */
    public boolean captchaLoading = false;
    /**
     * Address of the previous send, compared case-insensitively to decide whether captchaToken
     * still applies.
     */
    public String lastEmail = "";
    /**
     * verifyType from a successful send, reused instead of captcha text for later sends to the
     * same address.
     */
    public String captchaToken = null;
    public AccountCallback callbackListener;
    public String headIconSize;
    public String userInfoFields;
    public final TimeoutDialog.DismissListener dismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Receives the bind request outcome. Both branches close captchaDialog and re-enable the reset
     * button that bindEmail disabled.
     */
    public BindEmailRequest.Callback smsCodeListener = new BindEmailRequest.Callback() {
        @Override
        public void onStart() {
            // captchaDialog serves as the loading dialog for the bind request, and each outcome
            // below dismisses it.
            captchaDialog = RequestManager.getInstance().createLoadingDialog(activity, 17, dismissListener);
        }

        @Override
        public void onSuccess(String q, String t) {
            DialogUtil.dismissDialog(activity, captchaDialog);
            ErrorDialogManager.getInstance().showMessage(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_setting_toast_bind_success));
            view.setResetEnabled(Boolean.TRUE);
            Intent result = new Intent();
            result.putExtra("qihoo_accounts_setting_q", q);
            result.putExtra("qihoo_accounts_setting_t", t);
            // Uses the email field set by sendEmailCode, since bindEmail reads the address into a
            // local variable.
            result.putExtra("qihoo_account_setting_loginemail", email);
            activity.finishWithResultCode(Activity.RESULT_OK, result);

            SdkFacade.getInstance().postWithSrc("bindEmail_bindSuccess_jk");
        }

        @Override
        public void onError(int errorType, int errorCode, String errorMessage, DataResponse response) {
            DialogUtil.dismissDialog(activity, captchaDialog);
            ErrorDialogManager.getInstance().showMessage(activity, errorMessage);
            view.setResetEnabled(Boolean.TRUE);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("error", "onSmsCodeError : errorcode=" + errorCode + ",errorType=" + errorType + ",errorMsg=" + errorMessage);
            SdkFacade.getInstance().postWithParams("bindEmail_bindFail_jk", map);
        }
    };
    /**
     * Unlike dismissListener, also clears sending, so a send that times out does not block every
     * later tap.
     */
    public final TimeoutDialog.DismissListener loadingDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };
    public final EmailCodeRequest.Callback emailCodeListener = new EmailCodeRequest.Callback() {
        @Override
        public void onCaptchaRequired() {
            sending = false;
            captchaToken = null;
            dismissLoadingDialog();
            ErrorDialogManager.getInstance().showMessage(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            fetchCaptcha();
        }

        @Override
        public void onVerifyRequired() {
            sending = false;
            captchaToken = null;
            dismissLoadingDialog();
            fetchCaptcha();
            ErrorDialogManager.getInstance().showMessage(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int errorType, int errorCode, String errorMessage) {
            sending = false;
            ErrorDialogManager.getInstance().showMessage(activity, ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMessage));
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(VerifyInfoResponse response) {
            sending = false;
            dismissLoadingDialog();
            ErrorDialogManager.getInstance().showMessage(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            view.cancelCountdown();
            // A later sendEmailCode to the same address sends this token in place of captcha text
            // and content type.
            captchaToken = response.verifyType;
        }
    };
    public final void dismissLoadingDialog() {
        DialogUtil.dismissDialog(activity, loadingDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only this request code and result code pair is handled, and other results are ignored.
        if (requestCode == 241
                && resultCode == 1) {
            // Forwards the received resultCode and data unchanged after a 200 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finishWithResultCode(resultCode, data);
                }
            }, 200L);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A missing or non-AccountCallback value is swallowed, which leaves callbackListener
            // null.
            callbackListener = (AccountCallback) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
        }

        verifyQ = bundle.getString("qihoo_account_q");
        verifyT = bundle.getString("qihoo_account_t");

        bundle.getString("qihoo_account_qid");

        headIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set on every resume: submit sends a code, the title bar goes back, and the
        // reset button binds.
        view.setSubmitCallback(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
                SdkFacade.getInstance().postWithSrc("bindEmail_getSms_button");
            }
        });
        view.setTitleBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        view.setResetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });
    }

    @Override
    public void clearViews() {
        // Cancels the send dialog and the bind dialog and resets account state before the base
        // class clears the view.
        DialogUtil.cancelTimeoutDialog(loadingDialog);

        AccountStateCleaner.clean();
        DialogUtil.dismissDialog(activity, captchaDialog);
        super.clearViews();
    }

    public final void bindEmail() {
        KeyboardUtils.hideKeyboard(activity);

        if (view == null) {
            return;
        }

        // The captcha is checked only when its field is visible and an image has been shown. With
        // no image, validation is skipped.
        if (view.isCaptchaVisible()) {
            String captcha = this.captcha != null ? view.getCaptchaText() : "";
            if (this.captcha != null && !EmailCodeValidator.validateCaptcha(activity, captcha)) {
                return;
            }
        }

        String verifyCode = view.getActionText();
        if (!EmailCodeValidator.validateVerifyCode(activity, verifyCode)) {
            return;
        }

        String email = view.getEmail();
        if (!EmailValidator.validateEmail(activity, email)) {
            return;
        }

        // Disabled until smsCodeListener reports success or error, so a double tap does not send
        // two bind requests.
        view.setResetEnabled(Boolean.FALSE);
        BindEmailRequest.Builder builder = new BindEmailRequest.Builder(activity);
        builder.setCallback(smsCodeListener);
        builder.build().bindEmail(verifyQ, verifyT, email, verifyCode);
    }

    public final void fetchCaptcha() {
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        // captchaListener clears captchaLoading on either outcome, so a failed request does not
        // block later captcha fetches.
        final CaptchaRequester cr = new CaptchaRequester(activity, AppConfig.getInstance(), captchaListener);

        cr.requestCaptcha();
    }

    public final AuthListener captchaListener = new AuthListener() {
        @Override
        public void handleResponse(RawResponse response) {
            captchaLoading = false;
            showCaptcha(response);
        }

        @Override
        public void onStatusCode(int statusCode) {
            captchaLoading = false;
            onCaptchaError(statusCode);
        }
    };


    public final void sendEmailCode() {
        KeyboardUtils.hideKeyboard(activity);

        // A tap during a pending send is ignored, though the keyboard is still hidden.
        if (sending) {
            return;
        }
        email = view.getEmail();

        if (!EmailValidator.validateEmail(activity, email)) {
            return;
        }

        // For example, with no captcha shown both values are empty. With an image shown but an
        // empty text field, the content type is also empty.
        String captcha = this.captcha != null ? view.getCaptchaText() : "";

        String captchaContentType = (this.captcha != null && !TextUtils.isEmpty(captcha)) ? this.captcha.contentType : "";

        sending = true;
        loadingDialog = RequestManager.getInstance().createLoadingDialog(activity,
                5, loadingDismissListener);
        // Built once and reused, so every send goes through the same emailCodeListener.
        if (emailCodeSender == null) {
            EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
            builder.setClient(AppConfig.getInstance());
            builder.setCallback(emailCodeListener);
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("2");
            emailCodeSender = builder.build();
        }

        // a token from an earlier send only applies to the same address
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            captchaToken = null;
        }
        if (captchaToken != null) {
            emailCodeSender.sendEmailCode(email, verifyQ, verifyT, null, null, captchaToken);
        } else {
            emailCodeSender.sendEmailCode(email, verifyQ, verifyT, captchaContentType, captcha, null);
        }
    }

    public final void onCaptchaError(int statusCode) {
        // The HTTP status code is passed as the error code with an empty message, so ErrorMessages
        // picks the text.
        ErrorDialogManager.getInstance().showMessage(activity, ErrorMessages.getErrorMessage(activity, 10002, statusCode, ""));
    }

    public final void showCaptcha(RawResponse response) {
        // The response is kept only once the image is shown, so an image that cannot be shown does
        // not make later sends carry its content type.
        byte[] buffer = response.body;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for undecodable bytes, so setDensity throws, the catch
            // swallows it, and the captcha field is not updated. A null body fails the same way at
            // buffer.length.
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);   // draw the captcha at hdpi density
            view.setCaptcha(bitmap, new Action10() {
                @Override
                public void call() {
                    // Tapping the image loads a new captcha, unless a request is already running.
                    fetchCaptcha();
                }
            });
            this.captcha = response;
        } catch (Throwable ignore) {
        }
    }
}
