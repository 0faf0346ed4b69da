/*
 * Drives a phone verification screen. It sends an SMS code to a fixed country code and mobile
 * number, optionally gated by an image captcha, then submits that code as an SMS-code login and
 * passes the returned token to a SecurityCheckPresenter before finishing the activity. The flags
 * smsSending, captchaRequesting and voiceCodeActive drop repeat requests and are cleared by the
 * callbacks or by the timeout dialog listeners. Once captchaImage is set, captcha text is required
 * for both sending and submitting, while the pendingToken from a successful send replaces the
 * captcha on the next send to the same number. onCreate reads the options and starts the first
 * send, and onResume binds the view's two actions.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.SmsReceiverHandle;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import account.api.CaptchaRequester;
import account.api.LoginRequest;
import account.api.SmsCodeRequest;
import app.net.callback.ApiListener;
import app.net.callback.AuthListener;
import app.net.callback.FullCallback;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import lib.accounts.ui.base.core.view.ImageViewActions;

import org.json.JSONObject;

/**
 * 安全验证
 */
public class SmsPhoneVerifyPersenter extends BasePresenter<ImageViewActions>
        implements SecurityCheckPresenter.Callback {
    /**
     * Prefix joined in front of mobile for every request, for the masked display and for
     * lastMobileKey.
     */
    public String countryCode;
    /**
     * 需要验证的手机号
     */
    public String mobile;

    /**
     * 发送验证短信中
     */
    public boolean smsSending = false;

    /**
     * 验证码图片
     */
    public RawResponse captchaImage = null;
    /**
     * Set by requestCaptchaImage and cleared by either captchaCallback branch; while it is true,
     * further captcha requests are dropped.
     */
    public boolean captchaRequesting = false;
    /**
     * 短信校验需要的token字符串,由服务端返回给客户端.
     * 使用短信发送成功的场景中.与验证码有两种选一使用策略.
     */
    public String pendingToken = null;
    /**
     * 当前的手机号码key
     */
    public String lastMobileKey = "";
    /**
     * 提交验证请求进行中
     */
    public boolean voiceCodeActive = false;

    /**
     * Optional, read from the bundle in onCreate; when its onFailure or onLoginSuccess returns
     * true, the presenter skips its own error dialog or finish.
     */
    public AccountCallback accountCallbackListener;

    /**
     * Started when an SMS send begins; every smsSendCallback branch dismisses it through
     * cancelSmsCountdown.
     */
    public TimeoutDialog smsCountdown;
    /**
     * Started by onDismiss2 just before a verification is submitted, and dismissed by
     * cancelVoiceCountdown.
     */
    public TimeoutDialog voiceCountdown = null;

    /**
     * Optional leading whitespace followed by 5 to 15 digits, passed to
     * EmailValidator.validatePhone before both send and submit.
     */
    public String phonePattern = "\\s*[0-9]{5,15}";
    /**
     * These three get defaults in onCreate when missing and are passed unchanged to
     * loginWithSmsCode.
     */
    public String headIconSize;
    public String loginSecType;
    public String userInfoFields;
    /**
     * Read from the bundle and forwarded to validateSmsCode on submit.
     */
    public boolean voiceCodeEnabled = false;

    /**
     * Created on the first onTokenReceived and reused afterwards; it also receives forwarded
     * onActivityResult calls.
     */
    public SecurityCheckPresenter captchaHelper;

    /**
     * If the send countdown times out before any callback arrives, this clears smsSending so the
     * user can send again.
     */
    public final TimeoutDialog.DismissListener dismissListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dlg) {
            SmsPhoneVerifyPersenter.this.smsSending = false;
            dlg.dismiss();
        }
    };

    public final FullCallback smsSendCallback = new FullCallback() {

        @Override
        public void onError(int event, int errorCode, String msg) {
            SmsPhoneVerifyPersenter.this.smsSending = false;
            cancelSmsCountdown();
            // A new captcha image is fetched unless ErrorMessages classifies the code as a captcha
            // error.
            if (!ErrorMessages.isCaptchaError(errorCode)) {
                requestCaptchaImage();
            }
            ErrorDialogManager.getInstance().show(
                    activity,
                    ErrorMessages.getMessage(activity, event, errorCode, msg));
        }

        @Override
        public void onUserInfo(ExtendedResponse response) {
            SmsPhoneVerifyPersenter.this.smsSending = false;
            cancelSmsCountdown();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            // Stored so the next send to the same number uses sendSmsWithVerifyType instead of the
            // captcha; clearing captchaImage means send and submit stop asking for captcha text.
            pendingToken = response.extraInfo;
            captchaImage = null;
            // Starts listening for the incoming SMS and switches the view into its countdown.
            loadProfile();
        }

        @Override
        public void onCancel() {
            SmsPhoneVerifyPersenter.this.smsSending = false;
            // Dropping the token and fetching a new image makes the next send go through
            // sendSmsWithCaptcha.
            pendingToken = null;
            cancelSmsCountdown();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            requestCaptchaImage();
        }

        @Override
        public void onSuccess() {
            SmsPhoneVerifyPersenter.this.smsSending = false;
            pendingToken = null;
            cancelSmsCountdown();
            requestCaptchaImage();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Both branches clear captchaRequesting first, so a failed fetch does not block later ones.
     */
    public final AuthListener captchaCallback = new AuthListener() {

        @Override
        public void onStatusCode(int status_code) {
            captchaRequesting = false;
            showErrorCode(status_code);
        }

        @Override
        public void handleResponse(RawResponse response) {
            captchaRequesting = false;
            showCaptchaImage(response);
        }

    };

    public final ApiListener verifyCallback = new ApiListener() {

        @Override
        public void onStart() {
            // Clears the submit guard set by onDismiss2 and closes its countdown before refreshing
            // the captcha.
            voiceCodeActive = false;
            cancelVoiceCountdown();
            // 发起验证请求时,如果响应成功执行了.那么就要确保刷新一次验证码.
            requestCaptchaImage();
        }

        @Override
        public void onKeyValue(String key, String value) {
        }

        @Override
        public void onJsonResponse(int event, String msg, JSONObject json) {
        }

        @Override
        public void onJsonResponseWithCode(int event, int errorCode, String msg,
                                           JSONObject json) {
            // An error reply frees the submit guard so the user can correct the code and retry.
            voiceCodeActive = false;
            cancelVoiceCountdown();
            handleError(event, errorCode, msg, json);
        }

        @Override
        public void onTokenReceived(TokenInfo tokenInfo) {
            // The token's appId is overwritten with the masked full number before the security
            // check runs.
            tokenInfo.appId = MaskUtils.mask(countryCode + mobile);

            if (captchaHelper == null) {
                captchaHelper = new SecurityCheckPresenter(activity, SmsPhoneVerifyPersenter.this);
            }

            // The check reports back through onTokenInfo, onError or hideLoading on this
            // presenter.
            captchaHelper.check(tokenInfo);

        }

        @Override
        public void onComplete() {
            // Frees the submit guard and refreshes the captcha, then shows the captcha error
            // message.
            voiceCodeActive = false;
            cancelVoiceCountdown();
            requestCaptchaImage();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

    };

    /**
     * On timeout it only clears voiceCodeActive; the dialog is not dismissed here.
     */
    public final TimeoutDialog.DismissListener voiceDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dlg) {
            voiceCodeActive = false;
        }
    };

    /**
     * Both helpers delegate to DialogUtil.dismissTimeoutDialog with the current field value.
     */
    public final void cancelVoiceCountdown() {
        DialogUtil.dismissTimeoutDialog(activity, voiceCountdown);
    }

    public final void cancelSmsCountdown() {
        DialogUtil.dismissTimeoutDialog(activity, smsCountdown);
    }

    /**
     * 请求验证码图片,请求进行中时忽略
     */
    public final void requestCaptchaImage() {
        // Does nothing when detached or while a fetch is already running.
        if (activity == null) {
            return;
        }
        if (captchaRequesting) {
            return;
        }

        captchaRequesting = true;
        new CaptchaRequester(activity, AppConfig.getInstance(),
                captchaCallback).requestCaptcha();
    }

    /**
     * 提交验证
     */
    public final void submitVerification() {
        // The keyboard is hidden even when a check below returns early.
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (voiceCodeActive) {
            return;
        }

        // An unaccepted license shows a fixed error and stops before any validation or request.
        if (!view.isLicenseAccepted()) {
            ErrorDialogManager.getInstance().show(
                    activity,
                    ErrorMessages.getMessage(activity,
                            10002, 201010, ""));
            return;
        }
        if (!EmailValidator.validatePhone(activity, mobile, countryCode, phonePattern)) {
            return;
        }

        // Captcha text is read only while an image is shown, and the client id is taken from
        // captchaImage.contentType only when that text is non-empty. With an image shown and
        // "ab12" typed, the id is contentType; with no image, both are "".
        String captcha = captchaImage != null ? view.getCaptchaText() : "";
        String captchaClientId = captchaImage != null
                && !TextUtils.isEmpty(captcha) ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, captcha)) {
            return;
        }

        // The code typed by the user is read through view.getPhone.
        String smsCode = view.getPhone();
        if (!EmailCodeValidator.validateSmsCode(activity, smsCode, voiceCodeEnabled)) {
            return;
        }

        // Sets voiceCodeActive before the request, so a second tap returns early until a
        // verifyCallback branch or hideLoading clears it.
        onDismiss2();
        //使用短信验证码登录
        LoginRequest request = new LoginRequest(activity, AppConfig.getInstance(), verifyCallback);
        // The number is sent as one string, so "+86" and "13800138000" become "+8613800138000".
        request.loginWithSmsCode(countryCode + mobile, smsCode, captchaClientId, captcha, headIconSize, loginSecType, userInfoFields);
    }

    /**
     * 发送短信验证码
     */
    public final void requestSmsCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        // A send already in flight drops the call.
        if (smsSending) {
            return;
        }
        String cellNumber = mobile;
        if (!EmailValidator.validatePhone(activity, cellNumber, countryCode, phonePattern)) {
            return;
        }
        String captcha = captchaImage != null ? view.getCaptchaText() : "";
        String captchaClientId = captchaImage != null
                && !TextUtils.isEmpty(captcha) ? captchaImage.contentType : "";

        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, captcha)) {
            return;
        }

        // The flag is set only after every validation, so an early return never leaves it stuck.
        smsSending = true;

        // The returned dialog is kept so any callback can dismiss it; on timeout, dismissListener
        // runs.
        smsCountdown = RequestManager.getInstance().startTimeoutDialog(activity, 5, dismissListener);

        // Built once with fixed condition and scene values and smsSendCallback, then reused for
        // all later sends.
        if (smsClient == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setListener(smsSendCallback);
            smsClient = builder.build();
        }

        String mobileKey = countryCode + cellNumber;
        // 检查手机号码是否改动了
        if (!mobileKey.equals(lastMobileKey)) {
            lastMobileKey = mobileKey;
            pendingToken = null;
        }

        // A token from an earlier successful send replaces the captcha; otherwise the captcha id
        // and text go out, and both may be "".
        if (pendingToken != null) {
            smsClient.sendSmsWithVerifyType(mobileKey, pendingToken);
        } else {
            smsClient.sendSmsWithCaptcha(mobileKey, captchaClientId, captcha);
        }

    }

    /**
     * 显示状态码提示
     */
    public final void showErrorCode(int status_code) {
        // Uses the same fixed event id as the license error in submitVerification.
        ErrorDialogManager.getInstance().show(activity,
                ErrorMessages.getMessage(activity, 10002, status_code, ""));
    }

    /**
     * 显示验证码图片
     */
    public final void showCaptchaImage(RawResponse response) {
        // captchaImage is assigned only once the image is shown, so an image that cannot be shown
        // does not make a captcha required.
        byte[] bytes = response.body;

        // decode bytes to Bitmap
        try {
            // Full 32-bit color and no downsampling, so the image keeps its full size.
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ops.inSampleSize = 1;

            // decodeByteArray returns null for bytes it cannot decode; setDensity then throws, and
            // the catch below handles it.
            Bitmap desBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length, ops);
            desBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The view gets a refresh action that fetches a new image, subject to the
            // captchaRequesting guard.
            view.setCaptcha(desBitmap, new Action10() {
                @Override
                public void call() {
                    requestCaptchaImage();
                }
            });
            // Reached only after the view accepted the bitmap.
            captchaImage = response;
        } catch (Throwable t) {
            // Any failure leaves captchaImage as it was and shows nothing to the user.
            return;
        }
    }

    /**
     * 处理错误信息
     */
    public final void handleError(int event, int errorCode, String msg, JSONObject json) {
        // 如果在外部"处理"了回调.内部将不再回调
        if (accountCallbackListener != null) {
            // Only a true return suppresses the default dialog; false or no listener falls
            // through.
            if (accountCallbackListener.onFailure(event, errorCode, msg)) {
                return;
            }
        }
        ErrorDialogManager.getInstance().show(activity,
                ErrorMessages.getMessage(activity, event, errorCode, msg));
    }

    /**
     * Created lazily by requestSmsCode.
     */
    public SmsCodeRequest smsClient;
    /**
     * Receiver handle from loadProfile; it is unregistered before each new registration and in
     * clearViews.
     */
    public SmsReceiverHandle profileTask;


    @Override
    public void onDismiss2() {
        // Guards against a repeat submit until a verification callback or hideLoading clears the
        // flag.
        voiceCodeActive = true;
        voiceCountdown = RequestManager.getInstance().startTimeoutDialog(activity, 1, voiceDismissListener);
    }

    public final void loadProfile() {
        // Removing the previous receiver first means repeated successful sends leave only one
        // registered.
        AccountStateCleaner.unregisterReceiver(activity, profileTask);
        profileTask = AccountStateCleaner.registerReceiver(activity, new SmsReceiverHandle.VoiceTaskListener() {

            @Override
            public void onSmsCodeReceived(String phoneNumber) {
                // Fills the received code into the input only while a view is attached.
                if (view != null) {
                    view.setInputText(phoneNumber);
                }
            }
        });
        // 显示处理中的视图,发送中...
        if (view != null) {
            view.startCountdown();
        }
    }

    @Override
    public void onLoginSuccess(TokenInfo tokenInfo) {

    }

    @Override
    public void onTokenInfo(TokenInfo tokenInfo) {
        cancelVoiceCountdown();
        // A listener that returns true takes over the token, and the activity is not finished
        // here.
        if (accountCallbackListener != null && accountCallbackListener.onLoginSuccess(activity, tokenInfo)) {
            return;
        }
        activity.finishWithResult(tokenInfo);
    }

    @Override
    public void onError(int event, int errorCode, String msg, JSONObject json) {
        // A new image is fetched only when a captcha is already shown, so a check error never
        // introduces one.
        if (captchaImage != null) {
            requestCaptchaImage();
        }
        handleError(event, errorCode, msg, json);
    }

    @Override
    public void hideLoading() {
        // Called by the security check to end the submit state, which frees the guard and its
        // countdown.
        voiceCodeActive = false;
        cancelVoiceCountdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the security check can complete steps it started in another
        // activity.
        if (captchaHelper != null) {
            captchaHelper.onActivityResult(requestCode, resultCode, data);
        }

    }

    // ============================================================================
    // Activity lifecycle
    // ============================================================================

    @Override
    public void onCreate(Bundle ins) {
        super.onCreate(ins);

        try {
            // A missing or wrongly typed value leaves the listener null instead of failing
            // creation.
            accountCallbackListener = (AccountCallback) ins.getSerializable(
                    "qihoo_account_callback_listener");
        } catch (Exception e) {
            accountCallbackListener = null;
        }

        voiceCodeEnabled = ins.getBoolean("qihoo_account_voice_code_enable", false);

        headIconSize = ins.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        loginSecType = ins.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }

        userInfoFields = ins.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // 需要验证的手机号码
        mobile = ins.getString("qihoo_account_verify_mobile");
        countryCode = ins.getString("qihoo_account_verify_mobile_country_code");
        // The view receives the joined country code and number for masked display.
        view.showMaskMobile(countryCode + mobile);
        try {
            String cellNumber = ins.getString("qihoo_account_verify_mobile");
            String code = ins.getString("qihoo_account_verify_mobile_country_code");
            if (TextUtils.equals(code, "+86")) {
                phonePattern = "\\s*[0-9]{5,15}";
            } else {
                phonePattern = "\\s*[0-9]{5,15}";
            }
            // The first code is sent automatically only when both parts are present; exceptions
            // from the send are swallowed.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(cellNumber)) {
                // 直接请求短信验证码
                requestSmsCode();
            }
        } catch (Exception e) {
            // Nothing to do.
        }
    }

    // ============================================================================
    // View lifecycle
    // ============================================================================

    @Override
    public void clearViews() {
        // Cancels both countdowns and the SMS receiver before the base class clears the view.
        DialogUtil.cancelTimeout(smsCountdown);
        DialogUtil.cancelTimeout(voiceCountdown);

        AccountStateCleaner.unregisterReceiver(activity, profileTask);
        AccountStateCleaner.clearAll();
        super.clearViews();
    }

    @Override
    public void onResume() {
        // 重新发送短信验证码
        view.setVoiceCodeListener(new Action10() {
            @Override
            public void call() {
                // 直接请求短信验证码
                requestSmsCode();
            }
        });

        view.setResendListener(new Action10() {
            @Override
            public void call() {
                // 提交校验表单
                submitVerification();
            }
        });
    }

}
