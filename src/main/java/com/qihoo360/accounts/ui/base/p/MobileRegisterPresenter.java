/*
 * Runs a mobile-number registration screen. It restores the number, country, captcha values and
 * verify token from the incoming Bundle, wires the view's send-code and register buttons, sends an
 * SMS or voice code, and submits the registration after a weak-password check. Two flags, sending
 * and submitting, are set before each request and cleared in the callbacks or when the loading
 * dialog times out, so taps are ignored while a request is in flight. A successful send stores the
 * returned verify token and re-registers the SMS receiver, which writes a received code into the
 * view. Error 1106 offers a jump to the SMS phone-login screen.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.SmsReceiverHandle;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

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

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;
import account.api.RegisterRequester;
import account.api.SmsCodeRequest;
import account.api.WeakPwdChecker;
import app.net.callback.FailureCallback;
import app.net.callback.FullCallback;
import app.net.callback.TokenCallback;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import app.net.model.TokenInfo;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import sdk.account.core.ui.base.util.DialogManager;
import sdk.account.core.ui.base.util.PasswordValidator;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.ListViewActions;

import java.util.HashMap;

public class MobileRegisterPresenter extends BasePresenter<ListViewActions> {
    public Country country;  // 国家代码
    /**
     * Its load() value, when non-empty, is the country code used to build a Country in onCreate if
     * the Bundle carries none.
     */
    public StringStore loginRecord; // 保存上一次使用的国家代码
    /**
     * Written only in smsCodeCallback.onTokenInfo, after a successful registration, with the local
     * number and its Country.
     */
    public CountryPrefStore loginInfo; // 保存上一次登录的手机及其国家号码

    public String mobile; // 手机号码
    public String countryCode; // +86
    public String captchaUc; // uc
    public String captchaSc; // sc
    /**
     * When non-null, sendCode sends with this token instead of the captcha pair; it is filled from
     * the response in sendCodeCallback.onUserInfo.
     */
    public String verifyToken; // 短信校验的token

    public boolean sending = false;//正在发送验证码
    /**
     * Built lazily on the first sendCode and then reused, so its listener is always
     * sendCodeCallback.
     */
    public SmsCodeRequest smsSender;
    public Dialog errorDialog;
    public TimeoutDialog smsLoadingDialog;

    public boolean submitting = false;//正在提交

    /**
     * Read once in onCreate. When true, the send button opens the SMS-or-voice choice dialog
     * instead of sending an SMS directly; it is also passed to the verify-code check.
     */
    public boolean voiceCodeEnabled = false; // 是否支持语音验证码
    public boolean voiceMode = false; // 是否是语音验证码
    public TimeoutDialog voiceLoadingDialog;

    /**
     * The same Bundle passed to onCreate; handleError merges the phone-login arguments into it
     * before navigating.
     */
    public Bundle extras;
    public AccountCallback callbackListener;
    public String headIconSize;
    public String userInfoFields;

    public RegisterRequester voiceCodeRequest;

    /**
     * Receiver handle from AccountStateCleaner; refreshHandle releases the old one before storing
     * a new one, and clearViews releases it.
     */
    public SmsReceiverHandle requestHandle;

    /**
     * 发送验证码的响应回调
     */
    public final FullCallback sendCodeCallback = new FullCallback() {
        @Override
        public void onSuccess() {
            sending = false;
            dismissSmsLoading();

            showCaptchaVerify(country, mobile);
        }

        @Override
        public void onUserInfo(ExtendedResponse response) {
            sending = false;
            dismissSmsLoading();

            // 提示验证码发送成功
            if (voiceMode) {
                ErrorDialogManager.getInstance().showMessage(activity, ResourceUtils.getString(activity,
                        AccountStrings.qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().showMessage(activity, ResourceUtils.getString(activity,
                        AccountStrings.qihoo_accounts_toast_sms_send_success));
            }

            verifyToken = response.extraInfo;
            // Re-registers the SMS receiver and restarts the view's countdown for the new code.
            refreshHandle();
        }

        @Override
        public void onError(int category, int what, String message) {
            sending = false;
            dismissSmsLoading();

            // Only error codes that ErrorMessages does not recognise send the user to the captcha
            // page; every error is still passed to handleError.
            if (!ErrorMessages.isKnownError(what)) {
                showCaptchaVerify(country, mobile);
            }
            handleError(category, what, message);
        }

        @Override
        public void onCancel() {
            sending = false;
            dismissSmsLoading();

            showCaptchaVerify(country, mobile);
        }
    };

    /**
     * 注册提交的响应回调
     */
    public final TokenCallback smsCodeCallback = new TokenCallback() {

        @Override
        public void onTokenInfo(TokenInfo tokenInfo) {
            submitting = false;

            // appId is replaced with the masked full number, built from the country code followed
            // by the local number.
            tokenInfo.appId = MaskUtils.mask(countryCode + mobile);
            dismissVoiceLoading();

            // 保存访问记录
            if ("+86".equals(countryCode)) {
                AltStringStore loginRecord;
                loginRecord = new AltStringStore(activity);
                loginRecord.save("default_360");
            } else {
                AltStringStore loginRecord;
                loginRecord = new AltStringStore(activity);
                loginRecord.save("PhonePwd");

            }

            if (loginInfo != null) {
                loginInfo.save(new PhoneCountry(mobile, country));
            }

            if (callbackListener != null) {
                // A listener that returns true takes over: the activity is not finished and the
                // success event is not posted.
                if (callbackListener.onLoginSuccess(activity,
                        tokenInfo)) {
                    return;
                }
            }
            activity.finishWithResultCopy(tokenInfo);

            SdkFacade.getInstance().postWithSrc("mobileSms_submitSuccess_jk");
        }

        @Override
        public void onError(int category, int what, String message) {
            submitting = false;

            dismissVoiceLoading();
            // The error message is always shown; a listener returning true from onFailure only
            // suppresses the failure event below.
            ErrorDialogManager.getInstance().showMessage(activity, ErrorMessages
                    .getErrorMessage(activity, category, what, message));

            if (callbackListener != null && callbackListener.onFailure(category, what, message)) {
                return;
            }

            HashMap<String, String> params = new HashMap<String, String>();
            // The event carries the error code, category and message as one string under the key
            // "error".
            params.put("error", "onSmsCodeError : errorcode=" + what + ",errorType=" + category + ",errorMsg=" + message);
            SdkFacade.getInstance().postWithParams("mobileSms_submitFail_jk", params);
        }

        @Override
        public void onFinish() {
            submitting = false;

            dismissVoiceLoading();
        }

        @Override
        public void onWarning(int arg0, int arg1, String arg2) {
            submitting = false;

            dismissVoiceLoading();
        }

    };

    public final TimeoutDialog.DismissListener sendDialogListener = new TimeoutDialog
            .DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    /**
     * 提交超时的回调
     */
    public final TimeoutDialog.DismissListener voiceDialogListener = new TimeoutDialog
            .DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            submitting = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.extras = savedInstanceState;

        // 获取注册后回调
        try {
            callbackListener = (AccountCallback) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        // Empty or missing values fall back to "s" for the icon size and to a fixed list of user
        // fields.
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // 读取上次登录的记录
        loginInfo = new CountryPrefStore(activity);

        loginRecord = new StringStore(activity);

        // Defaults to an empty string, so later concatenations such as countryCode + mobile never
        // contain "null".
        mobile = savedInstanceState.getString("key.sms.mobile", "");

        // Country is chosen in order: a parcelable from the Bundle, then the last saved code with
        // a pattern of optional whitespace and 5 to 15 digits, then CountryCodeResolver's default.
        if (savedInstanceState.getParcelable("key.sms.country") != null) {
            country = savedInstanceState.getParcelable("key.sms.country");
            countryCode = country.getCountryCode();
        } else if (!TextUtils.isEmpty(loginRecord.load())) {
            country = new Country("", loginRecord.load(), "\\s*[0-9]{5,15}", "");
            countryCode = country.getCountryCode();
        } else {
            country = CountryCodeResolver.resolveDefault(activity);
            countryCode = country.getCountryCode();
        }

        voiceCodeEnabled = savedInstanceState.getBoolean("qihoo_account_voice_code_enable", false);
        if (TextUtils.isEmpty(loginRecord.load())) {
        }

        // Restored so that sendCode can choose between the verify-token path and the captcha path.
        captchaUc = savedInstanceState.getString("key.sms.captcha_uc");
        captchaSc = savedInstanceState.getString("key.sms.captcha_sc");
        verifyToken = savedInstanceState.getString("key.sms.vt");

        // 注册验证码接收器
        refreshHandle();
    }

    @Override
    public void clearViews() {
        DialogUtil.dismissDialog(smsLoadingDialog);
        DialogUtil.dismissDialog(voiceLoadingDialog);

        // 释放验证码接收器
        AccountStateCleaner.releaseHandle(activity, requestHandle);
        AccountStateCleaner.clearAll();

        DialogUtil.dismissDialog(errorDialog);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        view.setSmsCallback(new Action10() {
            @Override
            public void call() {

                if (voiceCodeEnabled) {
                    // 显示是弹出式
                    showSmsVoiceDialog();
                } else {
                    sendCode(false);
                }

                SdkFacade.getInstance().postWithSrc("mobileSms_sendCode_button");
            }
        });
        view.setRegisterClickListener(new Action10() {
            @Override
            public void call() {

                // Runs validation, then the weak-password check, then the registration request.
                verifyBeforeVoiceCode();

                SdkFacade.getInstance().postWithSrc("mobileSms_submit_button");
            }
        });

    }

    /**
     * 发送验证码
     */
    public final void sendCode(boolean voice) {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }

        // 正在发送短信验证码
        if (sending) {
            return;
        }
        // Set only once no send is in flight, since later toasts and the captcha page read it.
        voiceMode = voice;

        if (country == null) {
            return;
        }

        if (!EmailValidator.checkMobile(activity, mobile, countryCode, country.getPattern())) {
            return;
        }

        // Taken only after validation passes, so a rejected number never leaves the lock held.
        sending = true;

        // 显示发送短信中的UI
        smsLoadingDialog = RequestManager.getInstance().showTimeoutDialog(activity, 5, sendDialogListener);

        if (smsSender == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("2");
            builder.setSmsScene("2");
            builder.setListener(sendCodeCallback);
            smsSender = builder.build();
        }

        // The shared sender is switched between SMS and voice on each call.
        smsSender.setVoice(voiceMode);
        // The local variable hides the field and holds the full number, the country code followed
        // by the local number.
        final String mobile = country.getCountryCode() + this.mobile;
        if (verifyToken != null) {
            smsSender.sendSmsWithVerifyType(mobile, verifyToken);
        } else {
            smsSender.sendSmsWithCaptcha(mobile, captchaSc, captchaUc);
        }
    }

    /**
     * Submits the registration with the full number, the view's password and code, and the profile
     * options; the result arrives in smsCodeCallback.
     */
    public final void requestVoiceCode() {
        if (voiceCodeRequest == null) {
            voiceCodeRequest = new RegisterRequester(activity, AppConfig.getInstance(),
                    smsCodeCallback);
        }
        if (voiceCodeRequest != null) {
            voiceCodeRequest.register(countryCode + mobile, view.getPassword(),
                    view.getVerifyCode(), headIconSize, userInfoFields);
        }
    }

    /**
     * Same guard order as sendCode, but with the submitting lock, followed by checks on the code
     * and the password.
     */
    public final void verifyBeforeVoiceCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        // 如果正在提交，不执行任何操作
        if (submitting) {
            return;
        }
        if (country == null) {
            return;
        }

        if (!EmailValidator.checkMobile(activity, mobile, countryCode, country.getPattern())) {
            return;
        }

        String verifyCode = view.getVerifyCode();
        // voiceCodeEnabled is passed through, so the code check can differ when voice codes are
        // supported.
        if (!EmailCodeValidator.validate(activity, verifyCode, voiceCodeEnabled)) {
            return;
        }

        String password = view.getPassword();
        // 密码校验
        if (!PasswordValidator.validate(activity, password)) {
            return;
        }

        // 提交，持有提交的锁
        submitting = true;
        voiceLoadingDialog = RequestManager.getInstance().showTimeoutDialog(activity,
                2, voiceDialogListener);

        WeakPwdChecker weakPwdChecker = new WeakPwdChecker(activity, AppConfig.getInstance(),
                new FailureCallback() {
                    // Only when the password passes the weak-password check is the registration
                    // request sent.
                    @Override
                    public void onSuccess() {
                        requestVoiceCode();
                    }

                    @Override
                    public void onFailure(int sub, int errorCode, String message) {
                        submitting = false;
                        dismissVoiceLoading();
                        ErrorDialogManager.getInstance().showMessage(activity, ErrorMessages
                                .getErrorMessage(activity, sub, errorCode, message));
                    }
                });
        // The check receives the local number without its country code and reads the password from
        // the view again.
        weakPwdChecker.checkWeakPwd(mobile, view.getPassword());
    }

    public final void dismissSmsLoading() {
        DialogUtil.dismissDialog(activity, smsLoadingDialog);
    }

    public final void dismissVoiceLoading() {
        DialogUtil.dismissDialog(activity, voiceLoadingDialog);
    }

    /**
     * Builds the "already registered" text: a prefix string, the account in the view's registered
     * color, then two suffix strings.
     */
    public final CharSequence buildErrorMessage(String account) {
        SpannableString spannableString = new SpannableString(account);

        // The color span covers the whole account, from 0 to its length, and
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either end uncolored.
        spannableString.setSpan(new ForegroundColorSpan(view.getHasRegisteredColor()), 0,
                account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        builder.append(spannableString);
        builder.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_default_last));
        builder.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return builder;
    }

    public final void handleError(int category, int what, String message) {
        // 1106: 账号已注册，提示改用短信登录
        if (what == 1106) {
            // The dialog shows the full number, the country code followed by the local number.
            final CharSequence charSequence = buildErrorMessage(countryCode + mobile);

            errorDialog = DialogManager.getInstance().showDialog(activity, new DialogManager.DialogListener() {

                @Override
                public void onClick(Dialog dialog, int buttonId) {
                    // Cancel and close only dismiss; OK dismisses and switches to SMS phone login
                    // with the number prefilled.
                    if (buttonId == R.id.qihoo_accounts_dialog_cancel
                            || buttonId == R.id.qihoo_accounts_dialog_close) {
                        dialog.dismiss();
                    } else if (buttonId == R.id.qihoo_accounts_dialog_ok) {
                        DialogUtil.dismissDialog(activity, errorDialog);
                        // The country is resolved again if it became null, since the login
                        // arguments need one.
                        if (country == null) {
                            country = CountryCodeResolver.resolveDefault(activity);
                        }

                        final Bundle bundle = SmsPhoneLoginPresenter.buildAutoLoginArgs(mobile, country);
                        // Merging into extras keeps the original creation arguments, such as the
                        // callback listener, for the next screen.
                        extras.putAll(bundle);
                        navigateWithFlag("qihoo_account_sms_phone_login_view", extras, true);
                    }
                }
            }, 2, category, 201013, charSequence);
        } else {
            // Any other error is first passed to the listener, then shown as a message.
            if (callbackListener != null) {
                callbackListener.onNotify(category, what, message);
            }
            ErrorDialogManager.getInstance().showMessage(activity, ErrorMessages.getErrorMessage(activity, category,
                    what, message));
        }
    }

    /**
     * Choice dialog: which 0 sends an SMS code, and which 1 opens the voice confirmation.
     */
    public final void showSmsVoiceDialog() {
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_title),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_content),
                new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                sendCode(false);
                                break;
                            case 1:
                                dialog.dismiss();
                                showVoiceDialog();
                                break;

                            default:
                                break;
                        }
                    }
                },
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * Voice confirmation: which 0 sends a voice code, and which 1 just closes.
     */
    public final void showVoiceDialog() {
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_title),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_content),
                new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                sendCode(true);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                },
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_left));
    }

    /**
     * The parameters hide the fields of the same names; the arguments go to view.saveState, and no
     * navigation happens here.
     */
    public final void showCaptchaVerify(Country country, String mobile) {
        Bundle extras = CaptchaVerifyPresenter.buildLoginArgs(FromTag.REGISTER, country, mobile);
        extras.putBoolean("key.source.verify", true);
        // 是否需要语音验证码
        extras.putBoolean("key.need.voice", voiceMode);
        // 设置验证模式为短信注册
        extras.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.REGISTERSMS
                        .name());
        view.saveState(extras);
    }

    /**
     * Called from onCreate, after each successful send and on activity result 11.
     */
    public final void refreshHandle() {
        // 释放原有的接收器
        AccountStateCleaner.releaseHandle(activity, requestHandle);
        // 注册新的接收器
        requestHandle = AccountStateCleaner.registerHandle(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String code) {
                // The view may be gone by the time a code arrives, so the code is only written
                // when it is still attached.
                if (view != null) {
                    view.setVerifyCode(code);
                }
            }
        });

        view.startSmsCountdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 11:
                // 重新注册验证码接收器
                refreshHandle();
                break;
            default:
                break;
        }
    }
}
