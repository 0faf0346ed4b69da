/*
 * Lets the user bind a new phone number to the account by texting a code to that number and then
 * submitting it. sendVerifyCode checks the captcha and phone number, then calls requestBindCode,
 * which reuses one SmsCodeRequest. The next button sends the entered code to
 * CommonAccount.modifyMobile with the current Q/T headers. The returned Q/T then go to bindMobile,
 * whose onTokenInfo finishes the activity with the account attached. Picking a country (request
 * code 17) and a cached stored string both change the phone prefix and phoneRegex, which later
 * validations read.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.ui.base.model.Country;

import account.api.ParamRequest;
import account.api.SmsCodeRequest;
import account.api.UserInfoRequest;
import app.net.callback.DataCallback;
import app.net.callback.StatusCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import d.k.a.f.q.presenter.MobileBindCallback;
import d.k.a.f.q.r.cache.SharedPrefStore;
import d.k.a.f.q.r.cache.StringStore;

import java.util.HashMap;
import java.util.Map;

/*
 * 绑定手机的Presenter
 */
public class BindNewPhonePresenter extends BaseChangeBindPhonePresenter {

    /**
     * Default pattern: optional leading whitespace, then 5 to 15 digits. A country picked in
     * onActivityResult replaces it.
     */
    private String phoneRegex = "\\s*[0-9]{5,15}";

    /**
     * Read from the arguments in onCreate; it enables the phone field and gates country results.
     */
    private boolean supportOversea;

    /**
     * May be null when the arguments carry none; onTokenInfo checks before calling it.
     */
    private MobileBindCallback bindCallback;

    /**
     * Built on the first send and reused for resends; only the voice flag is set again each time.
     */
    private SmsCodeRequest accountRequest;

    // ========================= 发送短信逻辑  ========================== start
    @Override
    public void sendVerifyCode(final boolean voice) {
        KeyboardUtils.hideKeyboard(activity);
        // The inherited isSending flag blocks a second request while one is in flight.
        if (isSending) {
            return;
        }
        useVoice = voice;
        final String code = (captchaImage != null) ? view.getCaptchaCode() : "";
        // The captcha is required only while a captcha image is shown; without one, an empty code
        // is used.
        if (captchaImage != null && !EmailCodeValidator.validateCaptcha(activity, code)) {
            return;
        }
        final String mobile = view.getPhone();
        if (!EmailValidator.validatePhone(activity, mobile, view.getCountryCode(), phoneRegex)) {
            return;
        }
        isSending = true;
        // The loading dialog reports its dismissal to the inherited dismissListener.
        loadingHandle = RequestManager.getInstance().showLoading(activity,
                5, dismissListener);
        requestBindCode();
    }

    @Override
    public void requestBindCode() {
        // Plain string concatenation, e.g. country code "+1" and phone "5550100" give "+15550100".
        final String mobile = view.getCountryCode() + view.getPhone();
        final String code = (captchaImage != null) ? view.getCaptchaCode() : "";
        String contentType = "";
        // The captcha content type is sent only when a captcha was actually typed.
        if (captchaImage != null && !TextUtils.isEmpty(code)) {
            contentType = captchaImage.contentType;
        }

        if (accountRequest == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("2");
            builder.setListener(captchaCallback);
            builder.setSmsScene("7");
            accountRequest = builder.build();
        }
        accountRequest.setVoice(useVoice);
        // When a sessionId exists, it is sent as the verify type in place of the captcha.
        if (sessionId != null) {
            accountRequest.sendSmsWithVerifyType(mobile, sessionId);
        } else {
            accountRequest.sendSmsWithCaptcha(mobile, contentType, code);
        }
    }

    // ========================= 发送短信逻辑  ========================== end

    private String newMobile;

    private void modifyMobile(final String smsCode) {
        // Stored in a field because the callback below and bindMobile's onTokenInfo both read it
        // after this method returns.
        newMobile = view.getCountryCode() + view.getPhone();
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {

            @Override
            public void onDataReceivedWithCode(int httpCode, int errCode, String errMsg, DataResponse response) {
                ErrorDialogManager.getInstance().show(
                        activity,
                        ErrorMessages.getMessage(activity, httpCode, errCode, errMsg));
            }

            @Override
            public void onDataReceived(DataResponse response) {
                Map<?, ?> data = response.getMap();
                // The response's Q and T are the new credentials and are used to fetch user info;
                // the casts assume string values.
                bindMobile(newMobile, (String) data.get("Q"), (String) data.get("T"));
            }
        });
        Map<String, String> header = new HashMap<String, String>();
        // The current account's Q/T authorise the change as request headers.
        header.put("Q", accountQ);
        header.put("T", accountT);
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("newmobile", newMobile);
                put("smscode", smsCode);
                // vt is null when no sessionId was set.
                put("vt", sessionId);
            }
        };
        request.request("CommonAccount.modifyMobile", params, header);

    }

    private void bindMobile(String mobile, String Q, String T) {
        UserInfoRequest request = new UserInfoRequest(activity, AppConfig.getInstance(), new StatusCallback() {

            @Override
            public void onStatus(int status, int errNo, String errMsg) {
                ErrorDialogManager.getInstance().show(
                        activity,
                        ErrorMessages.getMessage(activity, status, errNo, errMsg));
            }

            @Override
            public void onMessage(String info) {
            }

            @Override
            public void onTokenInfo(TokenInfo info) {
                // appId is replaced with the masked new number so the caller shows that instead of
                // raw digits.
                info.appId = MaskUtils.maskMobile(newMobile);
                if (bindCallback != null) {
                    bindCallback.onBind(activity, info);
                }

                Intent intent = activity.getIntent();
                Bundle extras = new Bundle();
                extras.putParcelable("qihoo_account_user_info", info.toQihooAccount());
                intent.putExtras(extras);
                // Returns result code 2834 with the account stored under
                // "qihoo_account_user_info".
                activity.finishWithResultCode(2834, intent);
            }

            @Override
            public void onResult(int status, int errNo, String errMsg) {
                ErrorDialogManager.getInstance().show(
                        activity,
                        ErrorMessages.getMessage(activity, status, errNo, errMsg));

            }
        });
        request.fetchUserInfo(mobile, Q, T);
    }

    // ========================= 国家选择相关逻辑  ========================== start
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker started in onResume uses 17, and the result is ignored unless
        // overseas numbers are allowed.
        if (requestCode == 17 && Activity.RESULT_OK == resultCode && supportOversea) {
            Country country = data.getParcelableExtra("data");
            view.setPhoneText(country.getCountryCode(), country.getCountryName());
            // From here on, sendVerifyCode validates against the chosen country's pattern.
            phoneRegex = country.getPattern();
        }
    }

    // ========================= 国家选择相关逻辑  ========================== end

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read without a null check, so onCreate needs non-null arguments.
        bindCallback = (MobileBindCallback) savedInstanceState
                .getSerializable("qihoo_account_bind_mobile_callback");
        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        view.setPhoneEnabled(supportOversea);
        SharedPrefStore<String> cache = new StringStore(activity);
        // A non-empty stored string is wrapped in a Country with the default digit pattern and
        // shown as the phone prefix.
        if (!TextUtils.isEmpty(cache.load())) {
            Country country = new Country("", cache.load(), "\\s*[0-9]{5,15}", "");
            phoneRegex = country.getPattern();
            view.setPhoneText(country.getCountryCode(), country.getCountryName());
        }
    }

    @Override
    public void onResume() {
        view.setVerifyCallback(new Action10() {
            @Override
            public void call() {
                // With voice codes enabled and no first send pending, a chooser dialog appears;
                // otherwise a text SMS is sent directly.
                if (voiceCodeEnabled && !firstSendPending) {
                    showSmsVoiceDialog();
                } else {
                    sendVerifyCode(false);
                }
            }
        });
        view.setTitleListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        view.setNextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = view.getVerifyCode();
                // The code is checked first, so modifyMobile only runs with input that passes
                // validation.
                if (!EmailCodeValidator.validateInput(activity, code, voiceCodeEnabled)) {
                    return;
                }
                modifyMobile(code);

            }
        });
        view.setPhoneCallback(new Action10() {
            @Override
            public void call() {
                // Request code 17 ties this to the branch in onActivityResult.
                navigate("qihoo_account_select_country", null, 17);
            }
        });
    }

}
