/*
 * Drives an SMS-code screen that either logs a user in with a mobile number and code or, when
 * opened with the COMPLETE_INFO tag, binds a third-party login to that mobile. onCreate loads the
 * launching Bundle, which the static builders produce, into fields, and onResume wires the view's
 * send-code and login actions to the request methods. Results come back through the listener
 * fields: tokens go to a SecurityCheckPresenter, which reports back through onTokenInfo to cache
 * the phone and finish the activity, while failures go through dispatchError. Three flags stop
 * repeat taps while a request is in flight; each outcome or a loading-dialog timeout clears them,
 * and clearViews releases the dialogs and the SMS receiver.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;

import account.api.LoginRequest;
import account.api.ParamRequest;
import account.api.SmsCodeRequest;

import app.net.callback.DataCallback;
import app.net.callback.ApiListener;
import app.net.callback.FullCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;

import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;

import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.presenter.Action10;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import sdk.account.core.ui.base.util.SmsReceiverHandle;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import d.k.a.f.q.r.cache.AltStringStore;
import sdk.account.core.ui.base.util.AccountStateCleaner;
import sdk.account.core.ui.base.util.ErrorDialogManager;
import sdk.account.core.ui.base.util.EmailValidator;
import sdk.account.core.ui.base.util.EmailCodeValidator;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;

import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.ButtonViewActions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsVerifyPresenter extends BasePresenter<ButtonViewActions> implements SecurityCheckPresenter.Callback {
    /**
     * Holds the digits without the country code; every request, the cache and the masked appId use
     * countryCode + mobile.
     */
    public String mobile = "";
    public String countryCode = "";
    public Country country;
    /**
     * Fallback pattern of optional leading whitespace and then 5 to 15 digits, so "12345" passes
     * and "1234" fails; onCreate replaces it with the country's own pattern.
     */
    public String mobilePattern = "\\s*[0-9]{5,15}";
    /**
     * Built once on the first send in requestSmsCaptcha and reused after that; only the voice flag
     * changes from one send to the next.
     */
    public SmsCodeRequest captchaSender;
    public Bundle arguments;
    public CountryPrefStore cacheWriter;
    public AccountCallback callbackListener;
    /**
     * Created on the first token from either login or bind and reused; onActivityResult forwards
     * results to it.
     */
    public SecurityCheckPresenter thirdPartyHelper;

    public TimeoutDialog smsLoadingDialog;
    public TimeoutDialog loadingDialog = null;
    public SmsReceiverHandle smsReceiver;
    /**
     * Each of these three flags guards one kind of request (SMS send, login, bind) against repeat
     * taps while one is in flight.
     */
    public boolean isCaptchaPending = false;
    public boolean isRequesting = false;
    public boolean isSubmitting;
    public FromTag fromTag = FromTag.LOGIN;

    public String captchaUc = "";
    public String captchaSc = "";
    /**
     * Starts as the bundle's vt and is replaced by the extra info of each successful send; while
     * non-empty it is used for sends instead of sc/uc, and bind sends it as "vt".
     */
    public String captchaVt = null;
    public String platformName = "";
    public String accessToken = "";
    public String openId = "";

    /**
     * These three are filled in onCreate, with defaults when the bundle leaves them empty, and are
     * sent with login and bind requests.
     */
    public String headIconSize;
    public String loginSecType;
    public String userInfoFields;
    public boolean voiceCodeEnabled = false;
    public boolean isVoiceRequest = false;
    public String loginAccount;

    /**
     * Runs when the SMS loading dialog times out, clearing the pending flag so the user can ask
     * for a code again.
     */
    public final TimeoutDialog.DismissListener captchaDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            isCaptchaPending = false;
            dialog.dismiss();
        }
    };

    /**
     * Receives the outcome of loginWithSmsCode; every path below except the two empty ones clears
     * isRequesting.
     */
    public final ApiListener loginListener = new ApiListener() {
        @Override
        public void onTokenReceived(TokenInfo tokenInfo) {
            isRequesting = false;
            tokenInfo.appId = MaskUtils.mask(countryCode + mobile);
            if (thirdPartyHelper == null) {
                thirdPartyHelper = new SecurityCheckPresenter(activity, SmsVerifyPresenter.this);
            }
            thirdPartyHelper.check(tokenInfo);
            SdkFacade.getInstance().postWithSrc("smsCaptcha_loginSuccess_jk");
            new AltStringStore(activity).save("SMS");
        }

        @Override
        public void onKeyValue(String key, String value) {
        }

        @Override
        public void onStart() {
            // Treated as a login failure: the dialog closes, the captcha error toast shows, and
            // "need captcha" is logged.
            isRequesting = false;
            closeLoadingDialog();
            ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
            HashMap m = new HashMap();
            m.put("error", "need captcha");
            SdkFacade.getInstance().postWithParams("smsCaptcha_loginFail_jk", m);
        }

        @Override
        public void onComplete() {
            // Same handling as onStart, except that the event logs "wrong captcha".
            isRequesting = false;
            closeLoadingDialog();
            ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
            HashMap m = new HashMap();
            m.put("error", "wrong captcha");
            SdkFacade.getInstance().postWithParams("smsCaptcha_loginFail_jk", m);
        }

        @Override
        public void onJsonResponse(int code, String message, JSONObject data) {
        }

        @Override
        public void onJsonResponseWithCode(int ecode, int errno, String message, JSONObject jsonData) {
            isRequesting = false;
            // Passing an empty code clears the code field, so the user must enter a fresh code
            // before trying again.
            view.onSmsCodeReceived("");
            closeLoadingDialog();
            dispatchError(ecode, errno, message, jsonData);
            HashMap m = new HashMap();
            m.put("error", message);
            SdkFacade.getInstance().postWithParams("smsCaptcha_loginFail_jk", m);
        }
    };

    /**
     * Outcomes of an SMS or voice send; each path clears isCaptchaPending and closes the SMS
     * loading dialog before it shows its toast.
     */
    public final FullCallback captchaCallback = new FullCallback() {
        @Override
        public void onSuccess() {
            isCaptchaPending = false;
            closeSmsLoadingDialog();
            ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onError(int ecode, int errno, String msg) {
            isCaptchaPending = false;
            closeSmsLoadingDialog();
            ErrorDialogManager.getInstance().showToast(activity, ErrorMessages.getMessage(activity, ecode, errno, msg));
            HashMap m = new HashMap();
            m.put("error", msg);
            SdkFacade.getInstance().postWithParams("smsLogin_getSmsCaptchaFail_jk", m);
        }

        @Override
        public void onUserInfo(ExtendedResponse response) {
            isCaptchaPending = false;
            closeSmsLoadingDialog();
            // isVoiceRequest was stored by requestSmsCaptcha before the send, so the toast matches
            // the channel the user picked.
            if (isVoiceRequest) {
                ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            }
            // Stored so the next send and a later bind carry this value instead of the sc/uc pair.
            captchaVt = response.extraInfo;
            // Re-registers the receiver and restarts the view's countdown for the new code.
            registerSmsReceiver();
            SdkFacade.getInstance().postWithSrc("smsLogin_getSmsCaptchaSuccess_jk");
        }

        @Override
        public void onCancel() {
            isCaptchaPending = false;
            closeSmsLoadingDialog();
            ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
        }
    };

    /**
     * Unlike the other two timeout listeners, this one only clears the flag and leaves dismissal
     * to the dialog.
     */
    public final TimeoutDialog.DismissListener requestingDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            isRequesting = false;
        }
    };

    public final TimeoutDialog.DismissListener submittingDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            isSubmitting = false;
        }
    };

    /**
     * Receives the outcome of the oauthLoginNew request sent by loadBindRequest.
     */
    public final DataCallback bindCallback = new DataCallback() {
        @Override
        public void onDataReceived(DataResponse data) {
            isSubmitting = false;
            // The cast holds because the parser in loadBindRequest only ever returns a
            // LoginTokenInfo, or null.
            LoginTokenInfo t = (LoginTokenInfo) data;
            t.getAccessToken();
            final TokenInfo info = t.getUserInfo();
            String cpm = MaskUtils.mask(countryCode + loginAccount);
            // An empty loginAccount falls back to the nickname, or to the username when the
            // nickname is empty too; otherwise the masked countryCode + loginAccount is used, so
            // the display name is never a raw number.
            info.appId = TextUtils.isEmpty(loginAccount) ? (TextUtils.isEmpty(info.nickname) ? info.username : info.nickname) : cpm;
            info.platform = platformName;
            new AltStringStore(activity).save(platformName);
            if (thirdPartyHelper == null) {
                thirdPartyHelper = new SecurityCheckPresenter(activity, SmsVerifyPresenter.this);
            }
            thirdPartyHelper.check(info);
            SdkFacade.getInstance().postWithSrc("smsCaptcha_bindSuccess_jk");
        }

        @Override
        public void onDataReceivedWithCode(int ecode, int errno, String message, DataResponse data) {
            isSubmitting = false;
            view.onSmsCodeReceived("");
            closeLoadingDialog();
            // No JSON comes with a bind failure, so null is passed on.
            dispatchError(ecode, errno, message, null);
            HashMap m = new HashMap();
            m.put("error", message);
            SdkFacade.getInstance().postWithParams("smsCaptcha_bindFail_jk", m);
        }
    };

    /**
     * Keys written here are the ones onCreate reads; the LOGIN tag also fixes the platform name to
     * "SMS".
     */
    public static Bundle buildLoginBundle(FromTag fromTag, Country country, String mobile, String vt) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        if (FromTag.LOGIN == fromTag) {
            bundle.putString("key.complete.user_info.platform_name", "SMS");
        }
        return bundle;
    }

    /**
     * Same as buildLoginBundle, plus the uc/sc pair that onCreate loads into captchaUc and
     * captchaSc.
     */
    public static Bundle buildCaptchaBundle(FromTag fromTag, Country country, String mobile, String vt, String uc, String sc) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.sms.captcha_uc", uc);
        bundle.putString("key.sms.captcha_sc", sc);
        if (FromTag.LOGIN == fromTag) {
            bundle.putString("key.complete.user_info.platform_name", "SMS");
        }
        return bundle;
    }

    /**
     * The third-party builders always write the caller's platform name and credentials, which
     * submitBind later sends.
     */
    public static Bundle buildThirdPartyBundle(FromTag fromTag, Country country, String mobile,
                                               String vt, String platformName, String accessToken, String openId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.complete.user_info.platform_name", platformName);
        bundle.putString("key.complete.user_info.access_token", accessToken);
        bundle.putString("key.complete.user_info.open_id", openId);
        return bundle;

    }

    /**
     * Combines the captcha pair with the third-party credentials in a single bundle.
     */
    public static Bundle buildFullBundle(FromTag fromTag, Country country, String mobile, String vt, String uc, String sc,
                                         String platformName, String accessToken, String openId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.sms.captcha_uc", uc);
        bundle.putString("key.sms.captcha_sc", sc);
        bundle.putString("key.complete.user_info.platform_name", platformName);
        bundle.putString("key.complete.user_info.access_token", accessToken);
        bundle.putString("key.complete.user_info.open_id", openId);
        return bundle;
    }

    /**
     * Login and bind both assign loadingDialog, so this closes whichever of the two is showing.
     */
    public final void closeLoadingDialog() {
        DialogUtil.closeDialog(activity, loadingDialog);
    }

    public final void closeSmsLoadingDialog() {
        DialogUtil.closeDialog(activity, smsLoadingDialog);
    }

    /**
     * Checks run in order: hide the keyboard, then the view, in-flight, mobile and code checks,
     * each returning without side effects; only after every check passes does onDismiss2 set the
     * flag and show the dialog.
     */
    public final void requestSmsLogin() {
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) return;
        if (isRequesting) return;
        if (!EmailValidator.validate(activity, mobile, countryCode, mobilePattern)) return;
        String smsCode = view.getSmsCode();
        if (!EmailCodeValidator.validate(activity, smsCode, voiceCodeEnabled)) return;
        onDismiss2();
        // The request carries the full number, the code, the sc/uc pair and the three user-info
        // settings from onCreate.
        new LoginRequest(activity, AppConfig.getInstance(), loginListener).loginWithSmsCode
                (countryCode + mobile, smsCode, captchaSc, captchaUc, headIconSize, loginSecType, userInfoFields);
    }

    /**
     * The flag is stored only once no send is in flight, because onSmsSent reads it to choose
     * between the voice and SMS success toast.
     */
    public final void requestSmsCaptcha(boolean isVoiceRequest) {
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) return;
        if (isCaptchaPending) return;
        this.isVoiceRequest = isVoiceRequest;
        // A failed validation returns before the flag is set, so the user can correct the number
        // and tap again.
        if (!EmailValidator.validate(activity, mobile, countryCode, mobilePattern)) return;
        isCaptchaPending = true;
        smsLoadingDialog = RequestManager.getInstance().showLoading(activity, 5, captchaDismissListener);
        // The builder sets the condition, the scene and captchaCallback once; later sends reuse
        // the same sender.
        if (null == captchaSender) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setListener(captchaCallback);
            captchaSender = builder.build();
        }
        captchaSender.setVoice(isVoiceRequest);
        String mobileNum = countryCode + mobile;
        // Example: on first entry with no vt in the bundle, the sc/uc branch runs; after a
        // successful send stores extra info in captchaVt, every resend takes the verify-type
        // branch.
        if (!TextUtils.isEmpty(captchaVt)) {
            captchaSender.sendSmsWithVerifyType(mobileNum, captchaVt);
        } else {
            captchaSender.sendSmsWithCaptcha(mobileNum, captchaSc, captchaUc);
        }
    }

    @Override
    public void onDismiss2() {
        isRequesting = true;
        loadingDialog = RequestManager.getInstance().showLoading(activity, 1, requestingDismissListener);
    }

    /**
     * Copies mobile into loginAccount so bindCallback can build the appId; the parser returns null
     * when the response fails to parse as a LoginTokenInfo.
     */
    public final void loadBindRequest(Map<String, String> args) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), bindCallback);
        loginAccount = mobile;
        request.execute("CommonAccount.oauthLoginNew", args, null, null,
                new ParamRequest.ParamCallback() {
                    @Override
                    public DataResponse parse(String result) {
                        LoginTokenInfo r = new LoginTokenInfo();
                        if (r.parse(result))
                            return r;
                        return null;
                    }
                });
    }

    /**
     * A skipFill of "0" validates and sends the mobile, the code and, if present, vt; any other
     * value sends only the platform credentials and user-info settings.
     */
    public final void submitBind(String skipFill) {
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) return;
        if (isSubmitting) return;
        Map<String, String> args = new HashMap<>();
        args.put("platform", platformName);
        args.put("skip_fill", skipFill);
        args.put("access_token", accessToken);
        args.put("openid", openId);
        args.put("head_type", headIconSize);
        args.put("fields", userInfoFields);
        if (skipFill.equals("0")) {
            // Validates against country.getPattern() directly, so it relies on onCreate having set
            // country.
            if (!EmailValidator.validate(activity, mobile, countryCode, country.getPattern())) return;
            String code = view.getSmsCode();
            if (!EmailCodeValidator.validate(activity, code, voiceCodeEnabled))
                return;
            args.put("mobile", countryCode + mobile);
            args.put("smscode", code);
            if (!TextUtils.isEmpty(captchaVt))
                args.put("vt", captchaVt);
        }
        // The flag and dialog are set only after validation passes, so a rejected form leaves no
        // request marked in flight.
        showBindLoading();
        loadBindRequest(args);
    }

    public final void dispatchError(int ecode, int errno, String message, JSONObject jsonData) {
        // The host callback gets the first chance; returning true suppresses the default toast.
        if (callbackListener != null && callbackListener.onFailure(ecode, errno, message)) {
            return;
        }
        ErrorDialogManager.getInstance().showToast(activity, ErrorMessages.getMessage(activity, ecode, errno, message));
    }

    @Override
    public void onTokenInfo(TokenInfo info) {
        if (cacheWriter != null) {
            cacheWriter.save(new PhoneCountry(mobile, country));
        }
        new AltStringStore(activity).save(platformName);
        if (!TextUtils.isEmpty(countryCode)) {
            new StringStore(activity).save(countryCode);
        }
        closeLoadingDialog();
        if (callbackListener != null && callbackListener.onLoginSuccess(activity, info)) {
            return;
        }
        activity.finishWithResult(info);
    }

    /**
     * The dialog's timeout both dismisses it and clears isSubmitting, so a stalled bind does not
     * block later taps.
     */
    public void showBindLoading() {
        isSubmitting = true;
        loadingDialog = RequestManager.getInstance().showLoading(activity, 9,
                submittingDismissListener);

    }

    /**
     * Button 0 sends a normal SMS and button 1 opens the voice confirmation; any other position
     * does nothing and leaves the dialog open.
     */
    public final void showVoiceSmsDialog() {
        DialogFactory.getInstance().showDialog
                (activity, ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_sms_voice_title),
                        ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_sms_voice_content),
                        new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int position) {
                                switch (position) {
                                    case 0:
                                        dialog.dismiss();
                                        requestSmsCaptcha(false);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        showVoiceCaptchaDialog();
                                        break;
                                }

                            }
                        },
                        ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_sms_voice_right),
                        ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * Button 0 sends a voice code, and button 1 only dismisses the dialog.
     */
    public final void showVoiceCaptchaDialog() {
        DialogFactory.getInstance().showDialog
                (activity, ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_voice_title),
                        ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_voice_content),
                        new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int position) {
                                switch (position) {
                                    case 0:
                                        dialog.dismiss();
                                        requestSmsCaptcha(true);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        },
                        ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_voice_right),
                        ResourceUtils.getString(this.activity, AccountStrings.qihoo_accounts_dialog_voice_left));

    }

    @Override
    public void onError(int ecode, int errno, String message, JSONObject jsonData) {
        dispatchError(ecode, errno, message, jsonData);
    }

    /**
     * Unregistering first keeps only one receiver listening; a received code fills the field only
     * while the view is attached, but the countdown call expects the view to be present.
     */
    public final void registerSmsReceiver() {
        AccountStateCleaner.unregister(activity, smsReceiver);
        smsReceiver = AccountStateCleaner.register(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String code) {
                if (view != null) view.onSmsCodeReceived(code);
            }
        });
        view.startCountdown();
    }

    @Override
    public void hideLoading() {
        isRequesting = false;
        closeLoadingDialog();
    }

    @Override
    public void onLoginSuccess(TokenInfo info) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (thirdPartyHelper != null) {
            thirdPartyHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        SdkFacade.getInstance().onPageStart("sms_captcha_page");
        arguments = data;
        try {
            // Any exception while reading the host callback leaves it null, so dispatchError and
            // onTokenInfo fall back to their defaults.
            callbackListener = (AccountCallback) data.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        // All reads share one try, so an exception midway leaves the later fields at their
        // defaults, for example mobilePattern at the 5 to 15 digit fallback.
        try {
            fromTag = (FromTag) arguments.getSerializable("key.from_tag");
            mobile = arguments.getString("key.sms.mobile");
            captchaUc = arguments.getString("key.sms.captcha_uc", "");
            captchaSc = arguments.getString("key.sms.captcha_sc", "");
            captchaVt = arguments.getString("key.sms.vt");
            platformName = arguments.getString("key.complete.user_info.platform_name");
            accessToken = arguments.getString("key.complete.user_info.access_token");
            openId = arguments.getString("key.complete.user_info.open_id");
            country = arguments.getParcelable("key.sms.country");
            // With no country in the bundle, the resolver's default supplies both the code and the
            // pattern.
            if (null == country) {
                country = CountryCodeResolver.getDefaultCountry(activity);
            }
            countryCode = country.getCountryCode();
            mobilePattern = country.getPattern();
        } catch (Exception ignore) {
        }

        // These settings are read from the bundle itself, outside the try, and each empty value
        // falls back to a fixed default.
        voiceCodeEnabled = data.getBoolean("qihoo_account_voice_code_enable", false);

        headIconSize = data.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        loginSecType = data.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }

        userInfoFields = data.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        cacheWriter = new CountryPrefStore(activity);
        // Registering here starts the receiver and the countdown as soon as the page opens.
        registerSmsReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions are set again on every resume; the send action shows the voice choice only
        // when voice codes are enabled.
        view.setSendCodeAction(new Action10() {
            @Override
            public void call() {
                if (voiceCodeEnabled) {
                    showVoiceSmsDialog();
                } else {
                    requestSmsCaptcha(false);
                }
                SdkFacade.getInstance().postWithSrc("smsCaptcha_refreshCaptcha_button");
            }
        });

        view.setLoginAction(new Action10() {
            @Override
            public void call() {
                // The COMPLETE_INFO tag sends a bind with the mobile and code; every other tag
                // logs in with the SMS code.
                if (FromTag.COMPLETE_INFO == fromTag) {
                    submitBind("0");
                } else {
                    requestSmsLogin();
                }
            }
        });
    }

    @Override
    public void clearViews() {
        // Releases both dialogs and the receiver before the base cleanup, then logs the page end.
        DialogUtil.releaseDialog(smsLoadingDialog);
        DialogUtil.releaseDialog(loadingDialog);
        AccountStateCleaner.unregister(activity, smsReceiver);
        AccountStateCleaner.release();
        super.clearViews();
        SdkFacade.getInstance().onPageEnd("sms_captcha_page");
    }
}
