/*
 * Runs a screen where a user who signed in through a third-party platform either gives a phone
 * number or skips that step, then finishes the OAuth login. Sending an SMS code first runs a phone
 * check, then an SMS request, and the outcome leads to either a captcha verify page or an SMS
 * verify page that carries the platform, access token and open id. Submitting builds an
 * oauthLoginNew request, and its token result goes to a SecurityCheckPresenter. The two flags
 * sending and isRequesting, each paired with a timeout dialog, block repeated sends and submits,
 * and are cleared by callbacks, by stop calls or by the dialog timing out.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import account.api.ParamRequest;
import account.api.PhoneChecker;
import account.api.SmsCodeRequest;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.callback.SuccessCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountStrings;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.CountryPickerActions;

import java.util.HashMap;
import java.util.Map;

// 填写用户信息（手机号）
public class CompleteUserInfoPhonePresenter extends BaseLoginPresenter<CountryPickerActions> {

    /**
     * Starts as the resolver's default, then may be replaced by a stored value or by the country
     * picker; its pattern is used for every phone validation.
     */
    public Country country;
    public boolean supportOverseaType;
    public PhoneChecker smsSender;
    /**
     * Country code plus phone number from the last SMS request; when this changes, the old
     * sendToken no longer applies.
     */
    public String lastPhoneKey;
    /**
     * Taken from ExtendedResponse.extraInfo once the SMS is sent, and forwarded to the SMS verify
     * page.
     */
    public String sendToken;
    /**
     * Set in oauthLogin only when the request carries a mobile, otherwise null; loginCallback uses
     * it to build the account label.
     */
    public String phoneNumber;
    public StringStore countryProvider;
    public String headIconSize = "s";
    public String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    public String socializeSetInfo;
    /**
     * Third-party platform name: sent as a request parameter, saved to AltStringStore and copied
     * onto the returned token.
     */
    public String platform = "";

    public SecurityCheckPresenter userInfoHelper;
    public TimeoutDialog progressDialog;
    public TimeoutDialog confirmDialog;

    // From third party
    public String accessToken = "";
    public String openId = "";

    /**
     * Guards sendSmsCode against a second send while one is in flight.
     */
    public boolean sending;
    /**
     * Guards submitUserInfo against a second login request.
     */
    public boolean isRequesting;

    /**
     * On timeout the dialog is closed and the flag cleared, so the user can send again.
     */
    public final TimeoutDialog.DismissListener sendDialogListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            sending = false;
        }
    };

    public final TimeoutDialog.DismissListener waitDialogListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            isRequesting = false;
        }
    };

    /**
     * Receives the PhoneChecker result: success and cancel both go on to showCaptcha, while
     * failure clears the send state and shows the message text unchanged.
     */
    public final SuccessCallback smsCallback = new SuccessCallback() {

        @Override
        public void onSuccess() {
            showCaptcha();
        }

        @Override
        public void onCancel() {
            onSuccess();
        }

        @Override
        public void onFailure(int status, int errno, String message) {
            stopSending();
            ErrorDialogManager.getInstance().showToast(activity, message);
        }
    };

    /**
     * Receives the SMS request result, and each branch first calls stopSending. Error maps the
     * codes to a readable message, success or cancel opens the captcha page, and onUserInfo means
     * the SMS went out, so its token is kept and the SMS verify page opens.
     */
    public final FullCallback captchaCallback = new FullCallback() {

        @Override
        public void onError(int status, int errno, String message) {
            stopSending();
            ErrorDialogManager.getInstance().showToast(activity,
                    ErrorMessages.getErrorMessage(activity, status, errno, message));
        }

        @Override
        public void onSuccess() {
            stopSending();
            showCaptchaVerifyView(country, view.getPhoneNumber());
        }

        @Override
        public void onCancel() {
            stopSending();
            showCaptchaVerifyView(country, view.getPhoneNumber());
        }

        @Override
        public void onUserInfo(ExtendedResponse response) {
            stopSending();
            ErrorDialogManager.getInstance().showToast(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            sendToken = response.extraInfo;
            showSmsVerifyView(country, view.getPhoneNumber(), sendToken);
        }
    };

    public final DataCallback loginCallback = new DataCallback() {

        @Override
        public void onDataReceived(DataResponse obj) {
            isRequesting = false;
            TokenInfo token = ((LoginTokenInfo) obj).getUserInfo();
            // With no phone the label is the nickname, or the username if the nickname is empty;
            // otherwise it is the masked concatenation of the view's country code and the phone.
            String text = view.getCountryCode() + phoneNumber;
            text = MaskUtils.maskPhone(text);
            token.account = TextUtils.isEmpty(phoneNumber)
                    ? (TextUtils.isEmpty(token.nickName) ? token.userName : token.nickName) : text;
            token.platformName = platform;
            new AltStringStore(activity).save(platform);
            stopRequesting();
            // Created lazily on the first successful login and reused for any later one.
            if (userInfoHelper == null) {
                userInfoHelper = new SecurityCheckPresenter(activity, CompleteUserInfoPhonePresenter.this);
            }
            userInfoHelper.check(token);
        }

        @Override
        public void onDataReceivedWithCode(int status, int errno, String message, DataResponse obj) {
            stopRequesting();
            // Failures pass to the base class handleError with a null extra argument and 0.
            CompleteUserInfoPhonePresenter.this.handleError(status, errno, message, null, 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        country = CountryCodeResolver.getDefaultCountry(activity);
        // Any exception while reading the three third-party values is swallowed, and the fields
        // keep their earlier values.
        try {
            accessToken = savedInstanceState.getString("_quc_subpage_access_token");
            openId = savedInstanceState.getString("_quc_subpage_open_id");
            platform = savedInstanceState.getString("_quc_subpage_platform_name");
        } catch (Exception e) {
            // Missing third party arguments are ignored here
        }
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Fallback chain: oauth_user_info_fields, then user_info_fields, then the built-in field
        // list.
        userInfoFields = savedInstanceState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = savedInstanceState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        socializeSetInfo = savedInstanceState.getString("socialize_login_set_userinfo");
        // 8 and 0 are Android's GONE and VISIBLE; the skip button is hidden when
        // socialize_login_set_userinfo is "2" or when the must-set-info flag is true.
        int exitVisible = "2".equals(socializeSetInfo) ? 8 : 0;

        if (savedInstanceState.getBoolean("_quc_subpage_must_set_info", false)) {
            exitVisible = 8;
        }
        supportOverseaType = savedInstanceState.getBoolean("support_oversea_type", false);
        view.setSupportOversea(supportOverseaType);

        // A non-empty stored string replaces the default country, with a pattern of optional
        // whitespace and then 5 to 15 digits, and is shown in the view.
        countryProvider = new StringStore(activity);
        if (!TextUtils.isEmpty(countryProvider.get())) {
            country = new Country("", countryProvider.get(), "\\s*[0-9]{5,15}", "");
            view.setCountry(country.getCountryCode(), country.getCountryName());
        }
        view.setSkipButtonVisibility(exitVisible);
    }

    @Override
    public void clearViews() {
        // The dialogs are destroyed before the base class clears its views.
        DialogUtil.destroyDialog(progressDialog);
        DialogUtil.destroyDialog(confirmDialog);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are registered again on every resume.
        view.setSendSmsListener(new Action10() {

            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setSkipListener(new Action10() {

            @Override
            public void call() {
                submitUserInfo("1");
            }
        });
        view.setSelectCountryListener(new Action10() {

            @Override
            public void call() {
                // Request code 17 is the one onActivityResult checks for the picked country.
                navigate("qihoo_account_select_country", null, 17);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked country is applied only when overseas support is on; otherwise
                    // the result is ignored.
                    if (supportOverseaType) {
                        this.country = data.getParcelableExtra("data");
                        view.setCountry(country.getCountryCode(), country.getCountryName());
                    }
                }
                break;

            default:
                break;
        }
    }

    public final void sendSmsCode() {
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) {
            return;
        }
        if (sending) {
            return;
        }
        String phone = view.getPhoneNumber();
        String areaCode = view.getCountryCode();
        // An invalid phone returns before sending is set, so no dialog appears and a later tap can
        // retry.
        if (!EmailValidator.isValidPhone(activity, phone, areaCode, country.getPattern())) {
            return;
        }

        // Setting the flag before the dialog and the request makes a second tap return early until
        // stopSending or the timeout clears it.
        sending = true;
        confirmDialog = RequestManager.getInstance().showDialog(activity, 5, sendDialogListener);

        // The checker is created on the first send and reused after that.
        if (smsSender == null) {
            smsSender = new PhoneChecker(activity, AppConfig.getInstance(), smsCallback);
        }
        smsSender.checkPhone(areaCode, phone);
    }

    public final void stopSending() {
        sending = false;
        DialogUtil.closeDialog(activity, confirmDialog);
    }

    /**
     * Paired with stopRequesting; isRequesting stays true until the login callback or the dialog
     * timeout.
     */
    public void startRequesting() {
        isRequesting = true;
        progressDialog = RequestManager.getInstance().showDialog(activity, 9, waitDialogListener);
    }

    public void stopRequesting() {
        isRequesting = false;
        DialogUtil.closeDialog(activity, progressDialog);
    }

    public final void showCaptcha() {
        KeyboardUtils.hideSoftInput(activity);
        SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
        builder.setConfig(AppConfig.getInstance());
        builder.setScene("12");
        builder.setFlag("0");
        builder.setCallback(captchaCallback);
        SmsCodeRequest smsCodeRequest = builder.build();
        // Example: if lastPhoneKey holds the code plus "111" and the user now enters "222", the
        // keys differ, so lastPhoneKey becomes the code plus "222" and sendToken is cleared before
        // the SMS is sent to that key.
        String currentPhone = country.getCountryCode() + view.getPhoneNumber();
        // A new phone number invalidates the previous send token
        if (TextUtils.isEmpty(lastPhoneKey) || !currentPhone.equals(lastPhoneKey)) {
            lastPhoneKey = currentPhone;
            sendToken = null;
        }
        smsCodeRequest.sendSms(lastPhoneKey);
    }

    public final void oauthLogin(Map<String, String> params) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), loginCallback);
        // The phone is kept only when a mobile is sent, so the skip path labels the account by
        // name.
        phoneNumber = params.containsKey("mobile") ? view.getPhoneNumber() : null;
        request.execute("CommonAccount.oauthLoginNew", params, null, null,
                new ParamRequest.ResponseParser() {

                    @Override
                    public DataResponse parse(String json) {
                        LoginTokenInfo loginTokenInfo = new LoginTokenInfo();
                        // Returns null when the JSON does not parse; on success the platform is
                        // saved here and again in loginCallback.
                        if (loginTokenInfo.fromJson(json)) {
                            new AltStringStore(activity).save(platform);
                            return loginTokenInfo;
                        }
                        return null;
                    }
                });
    }

    /**
     * skpiFill "1" (the skip button) sends no mobile; "0" validates the phone and adds it.
     */
    public final void submitUserInfo(String skpiFill) {
        KeyboardUtils.hideSoftInput(activity);
        if (isRequesting) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("skip_fill", skpiFill);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        if (skpiFill.equals("0")) {
            String mobile = view.getPhoneNumber();
            if (!EmailValidator.isValidPhone(activity, mobile, view.getCountryCode(), country.getPattern())) {
                return;
            } else {
                // The mobile parameter is the selected country code followed by the digits as
                // entered.
                mobile = country.getCountryCode() + mobile;
            }
            params.put("mobile", mobile);
        }
        // An invalid phone returns earlier, so no progress dialog appears; here the flag is set
        // before the request so that repeat taps are blocked.
        startRequesting();
        oauthLogin(params);
    }

    public final void showCaptchaVerifyView(Country country, String phone) {
        // The captcha page gets the COMPLETE_INFO tag with the country, phone and third-party
        // credentials so it can resume this flow.
        navigateDefault("qihoo_account_sms_captcha_verify_view",
                CaptchaVerifyPresenter.buildArgs(FromTag.COMPLETE_INFO, country, phone, platform,
                        accessToken, openId));
    }

    public final void showSmsVerifyView(Country country, String phone, String sendToken) {
        // The same as the captcha page, plus the sendToken from the SMS response.
        navigateDefault("qihoo_account_sms_verify_view",
                SmsVerifyPresenter.buildArgs(FromTag.COMPLETE_INFO, country, phone, sendToken, platform,
                        accessToken, openId));
    }

}
