/*
 * Runs a picture-captcha page that comes before sending an SMS, voice or email verification code.
 * onCreate reads the phone number, email, country and verify mode from the bundle and fetches a
 * captcha image. The submit action set in onResume picks a send method from verifyMode. Each send
 * method validates input, raises the shared sending flag, shows a timeout dialog and sends a
 * request. Its callback (smsCallback, voiceCallback or emailCallback) clears sending, then reloads
 * the captcha, reports an error, or merges new keys into the bundle and passes it to
 * view.prepareView. captchaImage and captchaCode are shared by every send path.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;

import account.api.CaptchaRequester;
import account.api.ParamRequest;
import account.api.SmsCodeRequest;

import app.net.callback.AuthListener;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.model.RawResponse;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;

import app.account.strings.AccountStrings;

import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;

import d.k.a.f.q.presenter.BasePresenter;
import app.account.sdk.ui.core.view.CaptchaVerifyView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * All state is held in public fields that the send methods and their anonymous callbacks share.
 * view and activity are inherited from BasePresenter, and every callback reads them when the
 * response arrives, not when the request was sent.
 */
public class CaptchaVerifyPresenter extends BasePresenter<CaptchaVerifyView> {
    /**
     * Holds the bundle given to onCreate. The success callbacks merge their keys into it so the
     * original keys (from_tag, verify mode, need-voice) stay beside the new ones. It stays null
     * when onCreate received null.
     */
    public Bundle arguments;
    public Dialog dialog;
    /**
     * Replaced on each send. dismissProgress closes whichever timeout dialog was created last.
     */
    public TimeoutDialog dialogHandle;
    /**
     * Blocks a second send while one is in flight. It is set just before a request goes out and
     * cleared by the callbacks, or by dialogCallback when the timeout dialog fires.
     */
    public boolean sending = false;
    /**
     * Holds a value the server returns on a successful send (extraInfo or verifyType). While it is
     * non-null, the next send for the same target passes it instead of the typed captcha. It is
     * cleared whenever the server asks for a captcha again or the target changes.
     */
    public String captchaCode = null;
    /**
     * Used only until onCreate replaces it with the country's pattern. With this default,
     * "12345678" matches (8 digits) and so does leading whitespace such as " 12345", but "1234" (4
     * digits) does not.
     */
    public String phonePattern = "\\s*[0-9]{5,15}";

    /**
     * Non-null only after an image has been decoded and shown. While it is set, the typed captcha
     * is read and validated, and its contentType goes with the request as sc. It is reset after a
     * successful send, so the next send needs no captcha until a new image arrives.
     */
    public RawResponse captchaImage = null;
    public boolean loading = false;
    /**
     * Both paths clear loading first, so a later loadCaptcha can run. A failure is shown through
     * showErrorToast using the HTTP-level status code.
     */
    public final AuthListener captchaCallback = new AuthListener() {

        @Override
        public void handleResponse(RawResponse response) {
            loading = false;
            showCaptcha(response);
        }

        @Override
        public void onStatusCode(int statusCode) {
            loading = false;
            showErrorToast(statusCode);
        }
    };
    /**
     * On timeout it releases sending so the user can submit again, and closes the dialog. The
     * request itself is not cancelled.
     */
    public final TimeoutDialog.DismissListener dialogCallback = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog a) {
            sending = false;
            a.dismiss();
        }
    };
    //发送短信
    public SmsCodeRequest smsRequest;
    /**
     * Packs the keys that onCreate reads back. It writes no verify mode, so a page opened with it
     * falls back to LOGINSMS.
     */
    public static Bundle buildLoginArgs(FromTag fromTag,
                                 Country country, String mobile) {
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromTag);
        args.putParcelable("key.sms.country", country);
        args.putString("key.sms.mobile", mobile);
        return args;
    }
    /**
     * Adds the third-party platform name, access token and open id. smsCallback only forwards
     * these to SmsVerifyPresenter when fromTag is COMPLETE_INFO.
     */
    public static Bundle buildCompleteArgs(FromTag fromTag,
                                    Country country, String mobile, String platformName, String accessToken, String openId) {
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromTag);
        args.putParcelable("key.sms.country", country);
        args.putString("key.sms.mobile", mobile);
        args.putString("key.complete.user_info.platform_name", platformName);
        args.putString("key.complete.user_info.access_token", accessToken);
        args.putString("key.complete.user_info.open_id", openId);
        return args;
    }
    /**
     * Listener for smsRequest. smsRequest is built once, by whichever of sendSmsLoginCode,
     * sendSmsRegisterCode or requestVoiceCode runs first, so that method's scene and condition
     * stay for all later sends.
     */
    public final FullCallback smsCallback = new FullCallback() {

        // This path means a captcha is needed. It drops the stored token, fetches a fresh image
        // and shows a message.
        @Override
        public void onSuccess() {
            sending = false;
            captchaCode = null;
            dismissProgress();
            loadCaptcha();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onError(int errorType, int errorCode,
                            String error) {
            sending = false;
            dismissProgress();
            // For error codes that ErrorMessages says keep the captcha, the current image stays on
            // screen. Otherwise a new one is fetched before the error is dispatched.
            if (!ErrorMessages.shouldKeepCaptcha(errorCode)) {
                loadCaptcha();
            }
            dispatchError(errorType, errorCode, error);
        }

        // Nothing is updated when the view is already gone.
        @Override
        public void onUserInfo(ExtendedResponse ext) {
            if (view == null) {
                return;
            }
            sending = false;
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            captchaCode = ext.extraInfo;
            // uc is the typed captcha only when an image is shown. sc is the image's contentType
            // only when uc is also non-empty. Example: image shown and "ab12" typed gives
            // uc="ab12" and sc=contentType; image shown but nothing typed gives "" for both.
            String uc = captchaImage != null ? view.getCaptchaCode() : "";
            String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
            Bundle args;
            // Only COMPLETE_INFO carries the platform, token and open-id values forward. LOGIN and
            // every other tag get the captcha-only bundle.
            if (FromTag.LOGIN.equals(fromTag)) {
                args = SmsVerifyPresenter.buildCaptchaBundle(fromTag, country, mobile, captchaCode, uc, sc);
            } else if (FromTag.COMPLETE_INFO.equals(fromTag)) {
                args = SmsVerifyPresenter.buildFullBundle(fromTag, country, mobile, captchaCode, uc, sc, platformName, accessToken, openId);
            } else {
                args = SmsVerifyPresenter.buildCaptchaBundle(fromTag, country, mobile, captchaCode, uc, sc);
            }
            // putAll overwrites keys of the same name, so the new captcha and token values replace
            // older ones while the other original keys are kept.
            if (arguments != null) {
                arguments.putAll(args);
                view.prepareView(arguments);
            } else {
                view.prepareView(args);
            }
            // Cleared after the view has read the typed code, so a later send is not held to an
            // image that was already used.
            captchaImage = null;
            dismissProgress();
        }

        // Treated like a captcha request: the token is dropped, a prompt is shown and a new image
        // is loaded.
        @Override
        public void onCancel() {
            sending = false;
            captchaCode = null;
            dismissProgress();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            loadCaptcha();
        }
    };
    /**
     * Shared by the three email send methods. The stored emailRequest keeps the condition of
     * whichever of the two caching methods built it first.
     */
    public final EmailCodeRequest.Callback emailCallback = new EmailCodeRequest.Callback() {
        @Override
        public void onVerifyRequired() {
            sending = false;
            captchaCode = null;
            dismissProgress();
            loadCaptcha();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        // Leaves the page by way of dispatchError, which either goes back or pops with a result.
        @Override
        public void onFailure(int errorType, int errorCode, String error) {
            sending = false;
            dispatchError(errorType, errorCode, error);
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            captchaCode = null;
            dismissProgress();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            loadCaptcha();
        }

        // Writes the typed captcha, its content type and the server's verifyType into the original
        // bundle under the key.sms.* names, then hands that bundle to the view.
        @Override
        public void onSuccess(VerifyInfoResponse response) {
            sending = false;
            dismissProgress();

            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            captchaCode = response.verifyType;

            String uc = captchaImage != null ? view.getCaptchaCode() : "";
            String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";

            arguments.putString("key.sms.captcha_uc", uc);
            arguments.putString("key.sms.captcha_sc", sc);
            arguments.putString("key.sms.vt", captchaCode);

            view.prepareView(arguments);
        }
    };
    /**
     * Carries only the tag and address. onCreate reads the address from key.email.
     */
    public static Bundle buildEmailArgs(FromTag fromTag, String email) {
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromTag);
        args.putString("key.email", email);
        return args;
    }
    /**
     * onCreate overwrites this with the bundle's key.from_tag value, which is null when the key is
     * absent.
     */
    public FromTag fromTag = FromTag.LOGIN;
    public Country country;
    public String mobile = "";
    public String email = "";
    public String platformName = "";
    public String accessToken = "";
    public String openId = "";
    /**
     * Prefixed to mobile with no separator to build the number sent to the server.
     */
    public String countryCode = "";
    /**
     * Set in onCreate from the key qihoo_account_verify_mode. It decides which send method the
     * submit action calls.
     */
    public VerifyMode verifyMode = VerifyMode.LOGINSMS;
    public String lastEmail = "";
    /**
     * Starts null, so the first send that compares against it always clears captchaCode.
     */
    public String lastTarget;
    /**
     * Built once and reused by sendEmailCodeLoginMode and sendEmailCodeRegisterMode.
     * sendEmailLoginCode builds its own request each time instead.
     */
    public EmailCodeRequest emailRequest;
    /**
     * Read from key.need.voice in onCreate and applied with setVoice before each SMS send.
     */
    public boolean needVoice = false; // 是不是需要语音验证码
    /**
     * Listener for sendSmsCode. On error it shows the message and goes back directly instead of
     * going through dispatchError. On success it always builds the full bundle with platform info,
     * whatever fromTag is.
     */
    public final FullCallback voiceCallback = new FullCallback() {
        @Override
        public void onSuccess() {
            sending = false;
            dismissProgress();
            loadCaptcha();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onError(int errorType, int errorCode, String error) {
            sending = false;
            dismissProgress();
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, errorType, errorCode, error));
            activity.goBack();
        }

        @Override
        public void onUserInfo(ExtendedResponse ext) {
            sending = false;
            dismissProgress();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            captchaCode = ext.extraInfo;
            String uc = captchaImage != null ? view.getCaptchaCode() : "";
            String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
            Bundle args = SmsVerifyPresenter.buildFullBundle(fromTag, country, mobile, captchaCode, uc, sc, platformName, accessToken, openId);
            if (arguments != null) {
                arguments.putAll(args);
                view.prepareView(arguments);
            } else {
                view.prepareView(args);
            }
            captchaImage = null;
        }

        @Override
        public void onCancel() {
            sending = false;
            dismissProgress();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            loadCaptcha();
        }
    };
    /**
     * Checks the account with UserIntf.checkAccount, using a parser that yields
     * CheckAccountResponse. On plain success it goes on to requestVoiceCode with the untrimmed
     * account. In that case sending and the timeout dialog stay up until smsCallback runs. On an
     * error the dialog closes and sending is cleared here.
     */
    public final void checkAccount(final String account) {

        ParamRequest paramRequest = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {

            @Override
            public void onDataReceived(DataResponse resp) {
                requestVoiceCode(account);
            }

            @Override
            public void onDataReceivedWithCode(int errorType, int errorCode, String errorMsg, DataResponse resp) {
                sending = false;
                dismissProgress();
                // The cast relies on the parse callback below always producing a
                // CheckAccountResponse. The web page opened here gets its title and url from the
                // errdetail object.
                if (errorCode == 1040503) {
                    CheckAccountResponse checkAccountResponse = (CheckAccountResponse) resp;
                    arguments.putString("title", ErrorDetail.getTitle(checkAccountResponse.errorDetail2));
                    arguments.putString("url", ErrorDetail.getJumpTo(checkAccountResponse.errorDetail2));
                    navigateDefault("qihoo_account_web_view", arguments);
                } else {
                    showFindPassError(errorType, errorCode, errorMsg);
                }
            }
        });
        // The instance-initializer HashMap builds a one-entry map with the trimmed account.
        paramRequest.execute("UserIntf.checkAccount", new HashMap<String, String>() {
            {
                put("account", account.trim());
            }
        }, null, null, new ParamRequest.ParamCallback() {
            @Override
            public DataResponse parse(String content) {
                CheckAccountResponse response = new CheckAccountResponse();
                response.parse(content);
                return response;
            }
        });
    }
    private VerifyMode getVerifyMode() {
        return verifyMode;
    }
    /**
     * onCreate maps the bundle string to a constant with valueOf, so the constant names are the
     * stored values. An unknown string throws inside onCreate's try and leaves verifyMode at
     * LOGINSMS.
     */
    public enum VerifyMode {
        LOGINSMS,
        LOGINEMAIL,
        FINDPASSMS,
        FINDPASEMAIL,
        REGISTERSMS,
        REGISTEREMAIL,
        COMPLETESMS,
        COMPLETEEMAIL
    }

    public final void dismissProgress() {
        DialogUtil.closeDialog(activity, dialogHandle);
    }

    /**
     * Returns without a request when there is no activity.
     */
    public final void loadCaptcha() {
        if (activity == null) {
            return;
        }
        // Only one captcha request runs at a time. loading is cleared by both captchaCallback
        // paths.
        if (loading) {
            return;
        }
        loading = true;
        CaptchaRequester captchaRequest = new CaptchaRequester(activity, AppConfig.getInstance(), captchaCallback);
        captchaRequest.requestCaptcha();
    }
    /**
     * Used for COMPLETEEMAIL. Each call builds a new request with condition "0", which is not
     * stored in emailRequest. Here sc is the image's content type even when nothing was typed,
     * because it is not tied to uc.
     */
    public final void sendEmailLoginCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (sending) {
            return;
        }
        if (!EmailValidator.validateEmail(activity, email)) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = captchaImage != null ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 4, dialogCallback);

        EmailCodeRequest.Builder builer = new EmailCodeRequest.Builder(activity);
        builer.setClient(AppConfig.getInstance());
        builer.setApiMethod("CommonAccount.sendCodeByEmail");
        builer.setCondition("0");
        builer.setCallback(emailCallback);
        EmailCodeRequest request = builer.build();
        // A changed address makes any token from the old address unusable, so captcha fields are
        // sent instead.
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            captchaCode = null;
        }
        // With a token, the captcha fields are sent as null. Without one, the image type and typed
        // code go instead.
        if (captchaCode != null) {
            request.sendEmailCode(email, null, null, null, null, captchaCode);
        } else {
            request.sendEmailCode(email, null, null, sc, uc, null);
        }
    }
    /**
     * Used for COMPLETESMS. It validates against the country's own pattern, so country must be set
     * by onCreate first. Each call builds a new request with scene "12" that reports to
     * voiceCallback.
     */
    public final void sendSmsCode() {

        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }

        if (sending) {
            return;
        }

        if (!EmailValidator.validateMobile(activity, mobile, countryCode, country.getPattern())) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = captchaImage != null ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 4, dialogCallback);

        SmsCodeRequest.SmsCodeBuilder builer = new SmsCodeRequest.SmsCodeBuilder(activity);
        builer.setConfig(AppConfig.getInstance());
        builer.setSmsScene("12");
        builer.setCondition("0");
        builer.setListener(voiceCallback);
        SmsCodeRequest request = builer.build();
        request.setVoice(needVoice);
        final String target = countryCode + mobile;
        // isEmpty covers both the initial null and an empty string, so the first send always
        // clears the token.
        if (TextUtils.isEmpty(lastTarget) || !target.equals(lastTarget)) {
            lastTarget = target;
            captchaCode = null;
        }
        // Unlike the other SMS paths, this one passes the captcha fields and the token together in
        // one call.
        request.sendSmsCode(target, sc, uc, captchaCode);
    }
    /**
     * Used for FINDPASEMAIL. If it builds emailRequest first, the request keeps condition "1".
     */
    public final void sendEmailCodeLoginMode() {
        KeyboardUtils.hideKeyboard(activity);
        if (sending) {
            return;
        }
        if (view == null) {
            return;
        }
        if (!EmailValidator.validateEmail(activity, email)) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 5, dialogCallback);
        if (emailRequest == null) {
            EmailCodeRequest.Builder builer = new EmailCodeRequest.Builder(activity);
            builer.setClient(AppConfig.getInstance());
            builer.setApiMethod("CommonAccount.sendCodeByEmail");
            builer.setCondition("1");
            builer.setCallback(emailCallback);
            emailRequest = builer.build();
        }
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            captchaCode = null;
        }
        if (captchaCode != null) {
            emailRequest.sendEmailCode(email, null, null, null, null, captchaCode);
        } else {
            emailRequest.sendEmailCode(email, null, null, sc, uc, null);
        }
    }
    /**
     * Used for FINDPASSMS. It only validates the phone and captcha here. The code is sent later by
     * requestVoiceCode, once checkAccount has accepted the account.
     */
    public final void verifyAccountThenSendSms() {
        KeyboardUtils.hideKeyboard(activity);
        if (sending) {
            return;
        }
        if (view == null) {
            return;
        }

        if (!EmailValidator.validateMobile(activity, mobile, countryCode, phonePattern)) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 5, dialogCallback);

        checkAccount(countryCode + mobile);
    }
    /**
     * Used for LOGINSMS. The choice between token and captcha depends on captchaCode alone; no
     * lastTarget comparison is made here.
     */
    public final void sendSmsLoginCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (sending) {
            return;
        }
        if (!EmailValidator.validateMobile(activity, mobile, countryCode, phonePattern)) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 5, dialogCallback);

        if (smsRequest == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setListener(smsCallback);
            smsRequest = builder.build();
        }
        smsRequest.setVoice(needVoice);
        final String do_number = countryCode + mobile;
        // A stored token replaces the captcha pair, so the typed captcha is not sent on that call.
        if (captchaCode != null) {
            smsRequest.sendSmsWithVerifyType(do_number, captchaCode);
        } else {
            smsRequest.sendSmsWithCaptcha(do_number, sc, uc);
        }
    }
    /**
     * Used for REGISTEREMAIL. If it builds emailRequest first, the request keeps condition "2".
     */
    public final void sendEmailCodeRegisterMode() {
        KeyboardUtils.hideKeyboard(activity);
        if (sending) {
            return;
        }
        if (view == null) {
            return;
        }
        if (!EmailValidator.validateEmail(activity, email)) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 5, dialogCallback);
        if (emailRequest == null) {
            EmailCodeRequest.Builder builer = new EmailCodeRequest.Builder(activity);
            builer.setClient(AppConfig.getInstance());
            builer.setApiMethod("CommonAccount.sendCodeByEmail");
            builer.setCondition("2");
            builer.setCallback(emailCallback);
            emailRequest = builer.build();
        }
        if (!email.equalsIgnoreCase(lastEmail)) {
            lastEmail = email;
            captchaCode = null;
        }
        if (captchaCode != null) {
            emailRequest.sendEmailCode(email, null, null, null, null, captchaCode);
        } else {
            emailRequest.sendEmailCode(email, null, null, sc, uc, null);
        }
    }
    /**
     * Used for REGISTERSMS. If it builds smsRequest first, the request keeps scene and condition
     * "2".
     */
    public final void sendSmsRegisterCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (sending) {
            return;
        }
        if (!EmailValidator.validateMobile(activity, mobile, countryCode, phonePattern)) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        sending = true;
        dialogHandle = RequestManager.getInstance().createTimeoutDialog(activity, 5, dialogCallback);

        if (smsRequest == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("2");
            builder.setSmsScene("2");
            builder.setListener(smsCallback);
            smsRequest = builder.build();
        }
        smsRequest.setVoice(needVoice);
        final String do_number = countryCode + mobile;
        // Unlike sendSmsLoginCode, a new number drops the old token before choosing what to send.
        if (!do_number.equals(lastTarget)) {
            lastTarget = do_number;
            captchaCode = null;
        }
        if (captchaCode != null) {
            smsRequest.sendSmsWithVerifyType(do_number, captchaCode);
        } else {
            smsRequest.sendSmsWithCaptcha(do_number, sc, uc);
        }
    }
    /**
     * Passes error type 10002 and an empty message, so ErrorMessages picks the text from the type
     * and status code alone.
     */
    public final void showErrorToast(int errorCode) {
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, 10002, errorCode, ""));
    }
    public final void showCaptcha(RawResponse response) {
        // Stored only once the image is shown, so a failed decode does not make later sends
        // require captcha input.
        byte[] data = response.body;
        // A null result from decodeByteArray, or any other throwable, ends in the empty catch with
        // no image shown and captchaImage unchanged.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;

            Bitmap bitmap = BitmapFactory.decodeByteArray(data,
                    0, data.length, options);
            // Marking the bitmap as 240 dpi makes Android scale it by screen density / 240 when
            // drawn. For example, on a 480 dpi screen it is drawn at twice its pixel size.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            view.showCaptcha(bitmap, new Action10() {
                // The refresh action fetches a new image and posts a statistics event. The loading
                // guard drops taps made while a fetch is running.
                @Override
                public void call() {
                    loadCaptcha();
                    SdkFacade.getInstance().postWithSrc("picCaptcha_refreshCaptcha_button");
                }
            });
            captchaImage = response;
        } catch (Throwable th) {
        }
    }

    /**
     * All reads share one try, so an exception stops the remaining reads. Fields not yet reached
     * keep their defaults, and the captcha is still loaded afterwards. A null bundle fails at the
     * first read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = savedInstanceState;
        try {
            needVoice = savedInstanceState.getBoolean("key.need.voice", false);
            fromTag = (FromTag) arguments.getSerializable("key.from_tag");
            mobile = arguments.getString("key.sms.mobile", "");
            email = arguments.getString("key.email", "");

            platformName = arguments.getString("key.complete.user_info.platform_name");
            accessToken = arguments.getString("key.complete.user_info.access_token");
            openId = arguments.getString("key.complete.user_info.open_id");

            country = (Country) arguments.getParcelable("key.sms.country");
            // Without a country in the bundle, the default from CountryCodeResolver is used, so
            // countryCode and phonePattern are still filled.
            if (country == null) {
                country = CountryCodeResolver.getDefaultCountry(activity);
            }
            countryCode = country.getCountryCode();
            phonePattern = country.getPattern();
            String modeStr = arguments.getString("qihoo_account_verify_mode", VerifyMode.LOGINSMS.name());
            verifyMode = VerifyMode.valueOf(modeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadCaptcha();
        SdkFacade.getInstance().sendClick("pic_captcha_page");
    }
    /**
     * Codes 1106 and 201 close the page with RESULT_OK and put errorType, errorCode and
     * errorMessage extras in the result for the previous page. Every other code shows the message
     * and goes back.
     */
    public final void dispatchError(int errorType, int errorCode, String errorMsg) {
        if (errorCode != 1106 && errorCode != 201) {
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, errorType, errorCode, errorMsg));
            activity.goBack();
        } else {
            Intent data = new Intent();
            data.putExtra("errorType", errorType);
            data.putExtra("errorCode", errorCode);
            data.putExtra("errorMessage", errorMsg);
            activity.popPageWithResult(Activity.RESULT_OK, data);
        }
    }
    /**
     * Both dialogs are dismissed before the base class clears the view, so none stays attached to
     * the page after it leaves.
     */
    @Override
    public void clearViews() {
        DialogUtil.dismiss(dialogHandle);
        DialogUtil.dismiss(dialog);
        super.clearViews();
        SdkFacade.getInstance().sendEvent("pic_captcha_page");
    }

    /**
     * For codes 1660 and 1105 the server text is replaced with a string resource before
     * ErrorMessages formats it.
     */
    public final void showFindPassError(int errorType, int errorCode, String errorMsg) {
        if (errorCode == 1660 || errorCode == 1105) {
            errorMsg = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_findpwd_valid_phone);
        }

        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, errorType, errorCode, errorMsg));
    }

    /**
     * The submit callback is set again on every resume and replaces the previous one. verifyMode
     * is read when the user submits, not when the callback is set. LOGINEMAIL has no send step.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (view == null) {
            return;
        }
        view.setSubmitCallback(new Action10() {
            @Override
            public void call() {
                VerifyMode verifyMode = getVerifyMode();
                switch (verifyMode) {
                    case LOGINSMS:
                        sendSmsLoginCode();
                        break;
                    case LOGINEMAIL:
                        break;
                    case FINDPASSMS:
                        verifyAccountThenSendSms();
                        break;
                    case FINDPASEMAIL:
                        sendEmailCodeLoginMode();
                        break;
                    case REGISTEREMAIL:
                        sendEmailCodeRegisterMode();
                        break;
                    case REGISTERSMS:
                        sendSmsRegisterCode();
                        break;
                    case COMPLETESMS:
                        sendSmsCode();
                        break;
                    case COMPLETEEMAIL:
                        sendEmailLoginCode();
                        break;
                    default:
                        sendSmsLoginCode();
                        break;
                }
            }
        });
    }

    /**
     * Skips the sending guard, because verifyAccountThenSendSms has already raised it. target
     * already includes the country code. needVoice, not the method name, decides whether a voice
     * code is asked for.
     */
    public final void requestVoiceCode(String target) {
        if (view == null) {
            return;
        }
        String uc = captchaImage != null ? view.getCaptchaCode() : "";
        String sc = (captchaImage != null && !TextUtils.isEmpty(uc)) ? captchaImage.contentType : "";
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, uc)) {
            return;
        }
        if (smsRequest == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setSmsScene("1");
            builder.setCondition("1");
            builder.setListener(smsCallback);
            smsRequest = builder.build();
        }
        smsRequest.setVoice(needVoice);
        // A different target drops the old token. With a null lastTarget, equals is false, so the
        // first call always clears it.
        if (!target.equals(lastTarget)) {
            lastTarget = target;
            captchaCode = null;
        }
        if (captchaCode != null) {
            smsRequest.sendSmsWithVerifyType(target, captchaCode);
        } else {
            smsRequest.sendSmsWithCaptcha(target, sc, uc);
        }
    }
    /**
     * Adds parsing of the errdetail object on top of the base fields. When errdetail is absent,
     * optJSONObject gives null and both fields of errorDetail2 stay null.
     */
    public class CheckAccountResponse extends DataResponse {
        public ErrorDetail errorDetail2;
        @Override
        public void parseJson(JSONObject json) {
            super.parseJson(json);
            errorDetail2 = new ErrorDetail();
            errorDetail2.parse(json.optJSONObject("errdetail"));
        }
    }

    /**
     * optString gives "" for a missing key, so a present errdetail without title or jump_to yields
     * empty strings, not null.
     */
    public class ErrorDetail {
        static final String KEY_JUMP_TO = "jump_to";
        static final String KEY_TITLE = "title";
        public String jumpTo;
        public String title;
        public void parse(JSONObject json) {
            if (json != null) {
                jumpTo = json.optString(KEY_JUMP_TO);
                title = json.optString(KEY_TITLE);
            }
        }

        /**
         * Static readers taking the instance. checkAccount uses them to copy the title and jump
         * target into the bundle.
         */
        public static String getJumpTo(CaptchaVerifyPresenter.ErrorDetail resp) {
            return resp.jumpTo;
        }

        public static String getTitle(ErrorDetail resp) {
            return resp.title;
        }
    }
}
