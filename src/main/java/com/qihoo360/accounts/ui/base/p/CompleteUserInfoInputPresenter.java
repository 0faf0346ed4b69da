/*
 * Handles the step of a third-party (OAuth) login where the user adds a phone number or skips
 * doing so. onCreate reads the OAuth credentials and display options from the saved-state bundle
 * and wires the view's buttons to sendSmsCode, submitOauthLogin and the country picker. An SMS
 * request goes out with timeout dialog 4, and its callback either opens the code-entry page or the
 * SMS verify page. The OAuth login goes out with timeout dialog 9, and loginCallback passes the
 * returned user info to SecurityCheckPresenter. lastPhoneNumber and verifyToken are shared between
 * the SMS and OAuth paths, so a token is only reused for the number it was issued for.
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
import android.view.View;

import com.qihoo360.accounts.ui.base.model.Country;

import account.api.ParamRequest;
import account.api.SmsCodeRequest;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountStrings;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import lib.accounts.ui.base.core.view.CountryPickerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 三方登录补全用户信息(输入手机号)
 */
public class CompleteUserInfoInputPresenter extends BaseLoginPresenter<CountryPickerView> {

    /**
     * Defaults for the avatar size and the requested user fields; onCreate restores the same
     * values whenever the bundle supplies an empty value.
     */
    public String headIconSize = "s", userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    public String accessToken, openId, platformName, socializeLoginSetting;

    public SecurityCheckPresenter helper;
    public boolean supportOverseaType;
    public Country country;

    /**
     * Re-entry guards: each is set when its request starts and cleared by its cancel method or
     * timeout listener, so a second tap while a request is pending is ignored.
     */
    public boolean smsRequesting, oauthRequesting;
    public TimeoutDialog smsTask, oauthTask;

    /**
     * lastPhoneNumber is country code plus number as last sent for SMS; verifyToken is the token
     * returned for it, sent back as "vt".
     */
    public String lastPhoneNumber, verifyToken;

    /**
     * Number captured when the OAuth request was sent, read later by loginCallback.
     */
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        country = CountryCodeResolver.resolveDefault(activity);
        bindViewCallbacks();
        // These three values are sent unchanged as platform, access_token and openid in every
        // OAuth login request.
        accessToken = savedState.getString("_quc_subpage_access_token");
        openId = savedState.getString("_quc_subpage_open_id");
        platformName = savedState.getString("_quc_subpage_platform_name");

        headIconSize = savedState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // The OAuth-specific field list takes priority, then the generic one, then the built-in
        // default.
        userInfoFields = savedState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = savedState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        socializeLoginSetting = savedState.getString("socialize_login_set_userinfo");
        // The skip (bind-phone) control is hidden when the setting is "2" or the jump flag is
        // false; the must-set-info flag below hides it regardless.
        int visibility = ("2".equals(socializeLoginSetting) ||
                !savedState.getBoolean(CompleteUserInfoEnterPresenter.SHOW_JUMP_KEY, true)) ?
                View.GONE : View.VISIBLE;
        if (savedState.getBoolean("_quc_subpage_must_set_info", false)) {
            visibility = View.GONE;
        }
        view.setBindPhoneVisibility(visibility);
        // Without oversea support, country picks returned to onActivityResult are ignored.
        supportOverseaType = savedState.getBoolean("support_oversea_type", false);
        view.setOverseaSupport(supportOverseaType);
    }

    public final void bindViewCallbacks() {
        view.setBindPhoneClickListener(new Action10() {

            @Override
            public void call() {
                // "1" tells the server to skip filling in the phone, so no mobile or vt is sent.
                submitOauthLogin("1");
            }
        });
        view.setLoginClickListener(new Action10() {

            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setOnCountryClick(new Action10() {

            @Override
            public void call() {
                // Request code 17 is matched in onActivityResult to read the picked country.
                navigate("qihoo_account_select_country", null, 17);
            }
        });
    }

    public final void sendSmsCode() {
        KeyboardUtils.hide(activity);

        if (view == null) {
            return;
        }
        if (smsRequesting) {
            return;
        }

        String phone = view.getPhone();
        // On invalid input nothing is sent and no dialog is shown; smsRequesting stays false so
        // the user can retry.
        if (!EmailValidator.validate(activity, phone, view.getCountryPrefix(), country.getPattern())) {

            return;
        }

        smsRequesting = true;
        // Dialog 4 either closes through cancelSmsTask in captchaCallback or times out through
        // smsDismissListener, and both paths clear smsRequesting.
        smsTask = RequestManager.getInstance().request(activity, 4, smsDismissListener);

        SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
        builder.setConfig(AppConfig.getInstance());
        builder.setSmsScene("12");
        builder.setCondition("0");
        builder.setListener(captchaCallback);
        SmsCodeRequest request = builder.build();

        // Example: code "+86" and phone "13800000000" give "+8613800000000".
        String tel = country.getCountryCode() + phone;
        // If the number changed since the last send, the old verifyToken belongs to another number
        // and is dropped; resending to the same number passes the token captcha Callback stored.
        if (TextUtils.isEmpty(lastPhoneNumber) || !tel.equals(lastPhoneNumber)) {
            lastPhoneNumber = tel;
            verifyToken = null;
        }
        request.sendSmsWithVerifyType(lastPhoneNumber, verifyToken);
    }

    public final void submitOauthLogin(String skipFill) {
        KeyboardUtils.hide(activity);
        if (view == null) {
            return;
        }
        if (oauthRequesting) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        // Only the "0" path adds the phone; a validation failure returns before startOauthTask, so
        // no dialog is left open.
        if (skipFill.equals("0")) {
            // 验证手机号
            String phone = view.getPhone();
            if (!EmailValidator.validate(activity, phone, view.getCountryPrefix(), country.getPattern())) {

                return;
            }
            String tel = country.getCountryCode() + phone;
            params.put("mobile", tel);
            // 带vt
            if (!TextUtils.isEmpty(verifyToken)) {
                params.put("vt", verifyToken);
            }
        }

        startOauthTask();
        // startOauthTask must run first so oauthRequesting blocks duplicate submits while this
        // request is pending.
        requestOauthLogin(params);
    }

    public final void requestOauthLogin(Map<String, String> params) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), loginCallback);
        // Capture the number at request time so the callback masks the number that was sent, not
        // later edits. Skip sends no mobile, so it leaves the number empty.
        phoneNumber = params.containsKey("mobile") ? view.getPhone() : "";
        request.execute("CommonAccount.oauthLoginNew", params, null, null, new ParamRequest.ParamCallback() {

            // A null result is returned when the JSON does not parse into a LoginTokenInfo.
            @Override
            public DataResponse parse(String json) {
                LoginTokenInfo tokenInfo = new LoginTokenInfo();
                boolean result = tokenInfo.parse(json);
                if (result) {
                    return tokenInfo;
                }
                return null;
            }
        });
    }

    public void startOauthTask() {
        oauthRequesting = true;
        oauthTask = RequestManager.getInstance().request(activity, 9, oauthDismissListener);
    }

    public void cancelOauthTask() {
        oauthRequesting = false;
        DialogUtil.dismiss(activity, oauthTask);
    }

    public final void cancelSmsTask() {
        smsRequesting = false;
        DialogUtil.dismiss(activity, smsTask);
    }

    /**
     * On timeout the flags are cleared so the button works again; the request itself is not
     * cancelled here.
     */
    public final TimeoutDialog.DismissListener smsDismissListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            smsRequesting = false;
        }
    };
    public final TimeoutDialog.DismissListener oauthDismissListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            oauthRequesting = false;
        }
    };

    /**
     * An empty access token sends the user info to the security check; a non-empty one only closes
     * the OAuth dialog.
     */
    public final DataCallback loginCallback = new DataCallback() {

        @Override
        public void onDataReceived(DataResponse response) {
            oauthRequesting = false;
            LoginTokenInfo tokenInfo = (LoginTokenInfo) response;
            if (TextUtils.isEmpty(tokenInfo.getAccessToken())) {
                TokenInfo loginInfo = tokenInfo.getUserInfo();
                String maskTel = MaskUtils.mask(view.getCountryPrefix() + phoneNumber);
                // With no phone sent (skip path) the display name is the nickname, or the username
                // when the nickname is empty; otherwise it is the masked prefix plus number.
                loginInfo.appId = TextUtils.isEmpty(phoneNumber) ? (TextUtils.isEmpty(loginInfo.nickname) ? loginInfo.username : loginInfo.nickname) : maskTel;
                loginInfo.platform = platformName;
                AltStringStore store = new AltStringStore(activity);
                // Stores the platform name before the security check starts.
                store.save(platformName);
                // The helper is created once and reused for later logins from this presenter.
                if (helper == null) {
                    helper = new SecurityCheckPresenter(activity, CompleteUserInfoInputPresenter.this);
                }
                helper.check(loginInfo);
            } else {
                cancelOauthTask();
            }
        }

        @Override
        public void onDataReceivedWithCode(int statusCode, int apiCode, String message, DataResponse dataResponse) {
            cancelOauthTask();
            // Closes the dialog before showing the error so the user can submit again.
            handleError(statusCode, apiCode, message, null, 0);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 17:
            // The country changes only when the picker returned RESULT_OK and oversea support is
            // on.
            if (resultCode == Activity.RESULT_OK && supportOverseaType) {
                country = data.getParcelableExtra("data");
                view.onAccountChanged(country.getCountryCode(), country.getCountryName());
            }
            break;
        default:
            break;
        }
    }

    public final FullCallback captchaCallback = new FullCallback() {

        @Override
        public void onUserInfo(ExtendedResponse userInfo) {
            cancelSmsTask();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            // Token for lastPhoneNumber; sendSmsCode and the "0" login path reuse it while the
            // number stays the same.
            verifyToken = userInfo.extraInfo;
            showCaptchaVerify(country, view.getPhone());
        }

        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            cancelSmsTask();
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, errorType, errorCode, errorMsg));
        }

        @Override
        public void onCancel() {
            cancelSmsTask();
            // 带着已有的信息到短信验证页面
            showSmsVerify(country, view.getPhone());
        }

        @Override
        public void onSuccess() {
            cancelSmsTask();
            // Shows the captcha error string and then falls back to the SMS verify page.
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
            showSmsVerify(country, view.getPhone());
        }
    };

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void clearViews() {
        // Both timeout dialogs are dismissed before the base class clears the views, so neither
        // outlives the page.
        DialogUtil.dismiss(oauthTask);
        DialogUtil.dismiss(smsTask);
        super.clearViews();
    }

    /**
     * 显示短信验证码页面 (the captcha page, in the complete-info SMS mode, sends the code after it)
     */
    public final void showSmsVerify(Country country, String phone) {

        // Voice codes are turned off and the mode is COMPLETESMS; when savedState exists the args
        // are merged into it, so existing keys such as the OAuth credentials travel along.
        Bundle args = CaptchaVerifyPresenter.buildLoginArgs(FromTag.COMPLETE_INFO, country, phone);
        // 不要语音验证
        args.putBoolean("key.need.voice", false);
        args.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.COMPLETESMS.name());
        if (savedState != null) {
            savedState.putAll(args);
            view.saveState(savedState);
        } else {
            view.saveState(args);
        }
    }

    /**
     * The code was sent: opens the page where it is typed (with the password of a new account).
     */
    public final void showCaptchaVerify(Country country, String phone) {

        // Same merge rule as showSmsVerify, but handed to saveCompleteInfoState without the voice
        // or mode overrides.
        Bundle args = CaptchaVerifyPresenter.buildLoginArgs(FromTag.COMPLETE_INFO, country, phone);
        if (savedState != null) {
            savedState.putAll(args);
            view.saveCompleteInfoState(savedState);
        } else {
            view.saveCompleteInfoState(args);
        }
    }
}
