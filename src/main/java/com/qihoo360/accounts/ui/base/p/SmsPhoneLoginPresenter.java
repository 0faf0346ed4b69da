/*
 * Runs a phone login by SMS code: the view supplies country code, number, optional picture captcha
 * and SMS code, and this presenter sends the code, submits the login and passes the token to a
 * security check before returning it to the caller. onCreate reads options and prefill data from
 * the bundle, and onResume binds the view's country, send and login actions. The flags smsSending,
 * captchaLoading and loginInProgress each block a repeat request until a callback or dialog
 * timeout clears them. A cached captcha image decides whether captcha input is read, and a send
 * token is reused while the number stays the same.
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


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.model.Country;

import account.api.CaptchaRequester;
import account.api.LoginRequest;
import account.api.SmsCodeRequest;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import app.net.callback.ApiListener;
import app.net.callback.AuthListener;
import app.net.callback.FullCallback;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;
import lib.accounts.ui.base.core.view.WebViewActions;

import org.json.JSONObject;

/**
 * 短信验证码登录。
 */
public class SmsPhoneLoginPresenter extends BasePresenter<WebViewActions> implements SecurityCheckPresenter.Callback {
    /**
     * Handle of the wait dialog shown while an SMS send is pending; smsRequestCallback dismisses
     * it through cancelSmsLoading, and clearViews destroys it.
     */
    private TimeoutDialog smsLoadingToken;

    /**
     * Set just before a send starts; each smsRequestCallback outcome and the dialog timeout reset
     * it, so a second tap meanwhile is ignored.
     */
    private boolean smsSending = false;

    /**
     * 缓存图形验证码
     */
    private RawResponse captchaImage = null;

    /**
     * Keeps requestCaptcha from starting a second fetch while one is pending; both captchaCallback
     * outcomes reset it.
     */
    private boolean captchaLoading = false;

    /**
     * 手机号不变时复用上次的token
     */
    private String captchaToken = null;

    /**
     * Country code plus number of the last send; a different value drops captchaToken so a token
     * is never reused across numbers.
     */
    private String lastPhone = "";

    /**
     * Set by onDismiss2 right before the login request and cleared by every apiCallback path that
     * ends the attempt, by hideLoading and by the dialog timeout.
     */
    private boolean loginInProgress = false;

    /**
     * Built on the first send and reused afterwards, so every send reports to smsRequestCallback.
     */
    private SmsCodeRequest smsSender;

    /**
     * Current SMS listener registration; registerSmsReceiver unregisters it before registering a
     * new one, and clearViews unregisters it.
     */
    private SmsReceiverHandle smsReceiver;

    /**
     * Set from the country picker, the saved last account or the auto-login bundle, and stored
     * with the number in the history after a successful login.
     */
    private Country selectedCountry;
    private String countryCode;
    private String phoneNumber;
    /**
     * Created lazily on the first token and reused; it calls back into this presenter and also
     * receives activity results that are not a country pick.
     */
    private SecurityCheckPresenter captchaHelper;
    private boolean supportOverseas;
    private CountryPrefStore accountHistory;
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;
    private AccountCallback accountCallback;

    /**
     * Despite the name this holds the login wait dialog shown by onDismiss2; cancelCaptchaLoading
     * dismisses it.
     */
    private TimeoutDialog captchaLoadingToken = null;

    /**
     * Default phone pattern: optional leading whitespace then 5 to 15 digits, so "13800000000" (11
     * digits) matches and "1234" does not; a chosen country replaces it with its own pattern.
     */
    private String phoneRegex = "\\s*[0-9]{5,15}";

    /**
     * Read from the bundle in onCreate and passed to the SMS code check on login.
     */
    private boolean voiceCodeEnabled = false;

    /**
     * 关闭短信验证码对话框
     */
    private final TimeoutDialog.DismissListener smsDialogCancelListener = new TimeoutDialog.DismissListener() {
        // Timing out only clears the send flag and closes the dialog; the pending request is not
        // cancelled, so its callback may still arrive later.
        @Override
        public void onTimeout(Dialog dialog) {
            smsSending = false;
            dialog.dismiss();
        }
    };

    /**
     * 短信请求回调
     */
    private final FullCallback smsRequestCallback = new FullCallback() {
        // A failed send closes the dialog and fetches a new captcha unless ErrorMessages says this
        // error code keeps the current one, then shows the error text.
        @Override
        public void onError(int error, int errorCode, String errorMsg) {
            smsSending = false;
            cancelSmsLoading();
            if (!ErrorMessages.shouldKeepCaptcha(errorCode)) {
                requestCaptcha();
            }
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getMessage(activity, error, errorCode, errorMsg));
        }

        // Drops the cached token so the next send goes through the captcha path, loads a fresh
        // image and shows the captcha error message.
        @Override
        public void onSuccess() {
            smsSending = false;
            captchaToken = null;
            cancelSmsLoading();
            requestCaptcha();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        // Same reset as onSuccess, but the captcha prompt is shown before the new image is
        // requested.
        @Override
        public void onCancel() {
            smsSending = false;
            captchaToken = null;
            cancelSmsLoading();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        // The code was sent: the token from the response is stored for resends to the same number,
        // and the cached image is dropped so later captcha input is neither read nor checked.
        @Override
        public void onUserInfo(ExtendedResponse userData) {
            smsSending = false;
            cancelSmsLoading();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            captchaToken = userData.extraInfo;
            captchaImage = null;
            // Starts listening for the incoming SMS so the code can be filled into the view
            // automatically.
            registerSmsReceiver();
        }
    };

    /**
     * 图形验证码请求回调
     */
    private final AuthListener captchaCallback = new AuthListener() {
        // Stores and shows the image; once cached, send and login read and validate the captcha
        // field.
        @Override
        public void handleResponse(RawResponse response) {
            captchaLoading = false;
            showCaptchaImage(response);
        }

        // No image arrived, so the cache is left as it was and only the status code is reported.
        @Override
        public void onStatusCode(int statusCode) {
            captchaLoading = false;
            showErrorCode(statusCode);
        }
    };

    /**
     * 短信登录回调
     */
    private final ApiListener apiCallback = new ApiListener() {
        // Ends the login wait, closes its dialog and loads a new captcha.
        @Override
        public void onStart() {
            loginInProgress = false;
            cancelCaptchaLoading();
            requestCaptcha();
        }

        // Same as onStart, and additionally shows the captcha error message.
        @Override
        public void onComplete() {
            loginInProgress = false;
            cancelCaptchaLoading();
            requestCaptcha();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        // A failed login is offered to the caller's callback first; handleError shows a dialog
        // only if the callback does not take it.
        @Override
        public void onJsonResponseWithCode(int error, int errorCode, String errorMsg, JSONObject authResult) {
            loginInProgress = false;
            cancelCaptchaLoading();
            handleError(error, errorCode, errorMsg, authResult);
        }

        // The wait dialog stays open here; the security check ends it later through onTokenInfo or
        // hideLoading.
        @Override
        public void onTokenReceived(TokenInfo token) {
            loginInProgress = false;
            // The encoded value is the concatenated country code and number, e.g. "86" and
            // "13800000000" give "8613800000000" before encoding.
            token.appId = MaskUtils.encode(countryCode + phoneNumber);
            if (captchaHelper == null) {
                captchaHelper = new SecurityCheckPresenter(activity, SmsPhoneLoginPresenter.this);
            }
            captchaHelper.check(token);
        }

        @Override
        public void onJsonResponse(int error, String errorMsg, JSONObject authResult) {
            // do nothing
        }

        @Override
        public void onKeyValue(String key, String content) {
            // do nothing
        }
    };

    /**
     * 关闭短信登录对话框
     */
    private final TimeoutDialog.DismissListener loginDialogCancelListener = new TimeoutDialog.DismissListener() {
        // Only clears the flag so the user can submit again; the request already sent is not
        // cancelled.
        @Override
        public void onTimeout(Dialog dialog) {
            loginInProgress = false;
        }
    };

    private void cancelCaptchaLoading() {
        DialogUtil.dismiss(activity, captchaLoadingToken);
    }

    private void cancelSmsLoading() {
        DialogUtil.dismiss(activity, smsLoadingToken);
    }

    /**
     * 请求图形验证码
     */
    private void requestCaptcha() {
        // Requests need a live activity; without one nothing is fetched and captchaLoading stays
        // unchanged.
        if (activity == null) {
            return;
        }
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        new CaptchaRequester(activity, AppConfig.getInstance(), captchaCallback).requestCaptcha();
    }

    /**
     * 启动短信登录
     */
    private void submitSmsLogin() {

        // The keyboard is hidden even when the checks below stop the submit.
        KeyboardUtils.hideSoftInput(activity);

        if (view == null) {
            return;
        }

        if (loginInProgress) {
            return;
        }

        // 参数合法性检查
        if (!view.checkInput()) {
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getMessage(activity, 10002, 201010, ""));
            return;
        }

        // 得到国家码和手机号检查格式
        countryCode = view.getCountryCode();
        phoneNumber = view.getPhoneNumber();

        boolean validPhone = EmailValidator.checkPhone(activity, phoneNumber, countryCode, this.phoneRegex);
        if (!validPhone) {
            // 账号格式不对，不进行登录动作
            return;
        }

        String captcha = "";
        // The captcha type is sent only when an image is cached and text was typed, e.g. a cached
        // image with input "ab12" sends its contentType; without a cached image, captcha and type
        // stay empty.
        final String captchaType;
        if (captchaImage != null) {
            captcha = view.getCaptcha();
        }
        if (captchaImage != null && (!TextUtils.isEmpty(captcha))) {
            captchaType = captchaImage.contentType;
        } else {
            captchaType = "";
        }

        if (captchaImage != null && !EmailCodeValidator.checkCaptcha(activity, captcha)) {
            // 验证码合法性检查失败
            return;
        }

        String smsCode = view.getSmsCode();
        if (!EmailCodeValidator.checkSmsCode(activity, smsCode, voiceCodeEnabled)) {
            // 验证短信合法性检查
            return;
        }

        // Marks the login as running and shows the wait dialog before the request, so a second tap
        // is rejected by the loginInProgress check.
        onDismiss2();

        // 登录
        new LoginRequest(activity, AppConfig.getInstance(), apiCallback).loginWithSmsCode(countryCode + phoneNumber,
                smsCode,
                captchaType,
                captcha,
                headIconSize, loginSecType, userInfoFields);
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {

        KeyboardUtils.hideSoftInput(activity);

        if (view == null) {
            return;
        }


        // A send is still pending, so the tap is ignored.
        if (smsSending) {
            return;
        }

        // 得到手机号检查格式
        String phoneNum = view.getPhoneNumber();
        // 账号格式不对不发送验证码
        if (!EmailValidator.checkPhone(activity, phoneNum, view.getCountryCode(), this.phoneRegex)) {
            return;
        }

        // Same captcha rules as submitSmsLogin: input is read and checked only while an image is
        // cached.
        final String captcha;
        final String captchaType;
        if (captchaImage != null) {
            captcha = view.getCaptcha();
        } else {
            captcha = "";
        }
        if (captchaImage != null && (!TextUtils.isEmpty(captcha))) {
            captchaType = captchaImage.contentType;
        } else {
            captchaType = "";
        }

        if (captchaImage != null && !EmailCodeValidator.checkCaptcha(activity, captcha)) {
            // 验证码合法性检查失败
            return;
        }

        // The flag and dialog are set only after every check passed; an early return leaves no
        // dialog open.
        smsSending = true;

        smsLoadingToken = RequestManager.getInstance().showDialog(activity,
                5, smsDialogCancelListener);
        if (smsSender == null) {
            final SmsCodeRequest.SmsCodeBuilder builder =
                    new SmsCodeRequest.SmsCodeBuilder(activity);
            // 设置配置
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("0");
            // 设置短信场景
            builder.setSmsScene("0");
            // 设置回调事件
            builder.setListener(smsRequestCallback);
            smsSender = builder.build();
        }

        // 发送短信
        final String phone = view.getCountryCode() + phoneNum;
        // Example: a send to A stores token T via onUserInfo, a resend to A reuses T, and
        // switching to B clears T so B needs the captcha path.
        if (!phone.equals(lastPhone)) {
            lastPhone = phone;
            captchaToken = null;
        }
        if (captchaToken != null) {
            smsSender.sendSmsWithVerifyType(phone, captchaToken);
        } else {
            smsSender.sendSmsWithCaptcha(phone, captchaType, captcha);
        }
    }

    /**
     * Maps a bare status code to a message under a fixed error category.
     */
    private void showErrorCode(int statusCode) {
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity,
                10002, statusCode,
                ""));
    }

    /**
     * 显示图形验证码
     */
    private void showCaptchaImage(RawResponse responseData) {
        // The response is cached before decoding. A decode failure, including a null bitmap, drops
        // the cached response, so no captcha input is read or checked afterwards.
        this.captchaImage = responseData;
        byte[] imageData = responseData.body;
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

            view.showCaptcha(bitmap,
                    new Action10() {
                        @Override
                        public void call() {
                            requestCaptcha();
                        }
                    });
        } catch (Throwable e) {
            this.captchaImage = null;
        }
    }

    @Override
    public void onDismiss2() {
        // Sets the in-progress flag and opens the login wait dialog whose timeout clears that
        // flag.
        loginInProgress = true;
        captchaLoadingToken = RequestManager.getInstance().showDialog(activity,
                1, loginDialogCancelListener);
    }

    private void handleError(int error, int code, String msg, JSONObject authResult) {
        // The caller's callback may handle the failure itself by returning true; otherwise the
        // mapped message is shown.
        if (accountCallback == null
                || !accountCallback.onFailure(error, code, msg)) {
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, error, code, msg));
        }
    }

    private void registerSmsReceiver() {
        // Unregistering first leaves at most one listener when the code is sent several times.
        AccountStateCleaner.unregister(activity, smsReceiver);
        smsReceiver = AccountStateCleaner.register(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String s) {
                if (view != null) {
                    view.setSmsCode(s);
                }
            }
        });
        // The view is told the code went out, e.g. to start its resend countdown.
        view.onSmsCodeSent();
    }

    @Override
    public void onTokenInfo(TokenInfo token) {

        // Saves the number and country as history; onCreate reloads it for prefilling.
        if (accountHistory != null) {
            accountHistory.save(new PhoneCountry(view.getPhoneNumber(), selectedCountry));
        }

        // Records SMS as the last login method; onCreate prefills the saved account only when this
        // stored value equals "SMS".
        new AltStringStore(activity).save("SMS");
        cancelCaptchaLoading();
        // The caller's callback may finish the flow itself by returning true; otherwise the
        // activity closes with the token as its result.
        if (accountCallback == null
                || !accountCallback.onLoginSuccess(activity, token)) {
            activity.finishWithResult(token);
        }
    }

    @Override
    public void onError(int error, int errorCode, String errorMsg, JSONObject authResult) {
        // A new captcha is fetched only if one was in use, since the old one cannot be reused.
        if (captchaImage != null) {
            requestCaptcha();
        }
        handleError(error, errorCode, errorMsg, authResult);
    }

    @Override
    public void onLoginSuccess(TokenInfo tokenInfo) {
    }

    @Override
    public void hideLoading() {
        loginInProgress = false;
        cancelCaptchaLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 matches the country picker opened in onResume; other results, or a
        // cancelled pick, go to the security check if it exists.
        if ((requestCode == 17)
                && (resultCode == Activity.RESULT_OK)) {
            final Country country = data.getParcelableExtra("data");
            selectedCountry = country;
            // The country is always remembered, but the view and the phone pattern change only
            // when overseas numbers are supported.
            if (supportOverseas) {
                view.setCountry(country.getCountryCode(), country.getCountryName());
                phoneRegex = country.getPattern();
            }
        } else if (captchaHelper != null) {
            captchaHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle holds launch options; a missing or wrongly typed callback leaves
        // accountCallback null so failures and success use the default dialog and finish.
        try {
            final AccountCallback callback = (AccountCallback) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
            this.accountCallback = callback;
        } catch (Exception e) {
            this.accountCallback = null;
        }
        voiceCodeEnabled = savedInstanceState.getBoolean("qihoo_account_voice_code_enable", false);
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        // Empty or missing options fall back to defaults, e.g. no "user_head_icon_size" gives "s".
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        loginSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        supportOverseas = savedInstanceState.getBoolean("support_oversea_type", false);
        view.setSupportOversea(supportOverseas);
        accountHistory = new CountryPrefStore(activity);

        // Prefill runs only when the launcher asks to show the last account and SMS was the last
        // method saved by onTokenInfo.
        final PhoneCountry lastAccount = accountHistory.load();
        final boolean showLastAccount = savedInstanceState
                .getBoolean("show_last_account") && "SMS"
                .equals(new AltStringStore(activity).load());
        if (showLastAccount && lastAccount != null) {
            final Country country = lastAccount.getCountry();
            selectedCountry = country;
            phoneRegex = country.getPattern();
            countryCode = country.getCountryCode();
            final String number = lastAccount.getNumber();
            if (country != null && !TextUtils.isEmpty(number)) {
                view.showLastAccount(country.getCountryCode(), country.getCountryName(), number);
            }
        }

        // 启动时的自动登录参数
        try {
            final String account = savedInstanceState
                    .getString("_quc_subpage_auto_login_account");
            final Country country = savedInstanceState
                    .getParcelable("_quc_subpage_auto_login_country");
            final boolean autoLogin = savedInstanceState
                    .getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(account)) {
                view.setAccount(account);
            }
            if (country != null) {
                selectedCountry = country;
                phoneRegex = country.getPattern();
                countryCode = country.getCountryCode();
                view.setCountry(country.getCountryCode(), country.getCountryName());
            }
            if (autoLogin && !TextUtils.isEmpty(account)) {
                sendSmsCode();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void clearViews() {
        // 结束等待对话框
        DialogUtil.destroy(smsLoadingToken);
        DialogUtil.destroy(captchaLoadingToken);
        AccountStateCleaner.unregister(activity, smsReceiver);

        AccountStateCleaner.clear();
        super.clearViews();
    }

    @Override
    public void onResume() {
        // Actions are rebound on every resume; the country picker uses request code 17, which
        // onActivityResult checks.
        view.setSelectCountryAction(new Action10() {
            @Override
            public void call() {
                navigate("qihoo_account_select_country", null, 17);
            }
        });
        view.setSendSmsAction(new Action10() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setLoginAction(new Action10() {
            @Override
            public void call() {
                submitSmsLogin();
            }
        });
    }

    /**
     * Builds the bundle keys that onCreate reads for auto-login; the flag is always true, so
     * opening with these arguments sends an SMS code at once when the account is non-empty.
     */
    public static Bundle buildAutoLoginArgs(String account, Country country) {
        Bundle args = new Bundle();
        args.putString("_quc_subpage_auto_login_account", account);
        args.putParcelable("_quc_subpage_auto_login_country", country);
        args.putBoolean("_quc_subpage_auto_login", true);
        return args;
    }
}
