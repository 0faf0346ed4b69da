/*
 * Completes a third-party (OAuth) login by asking for an email or letting the user skip. The
 * submit button runs sendEmailCode, which sends a code to the entered address through
 * CommonAccount.sendCodeByEmail. captchaCallback then opens the email-verify page, or the captcha
 * page when one is required. The bind-phone button runs submitUserInfo("1"), which posts the OAuth
 * token, openid and platform to CommonAccount.oauthLoginNew. A reply without an access token goes
 * to SecurityCheckPresenter. Two busy flags, captchaSending and emailSending, each pair with a
 * loading dialog; a timeout, a result or an error clears the flag so the user can try again.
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

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.account.strings.AccountStrings;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import lib.accounts.ui.base.core.view.ActivityBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写邮箱注册邮箱
 *
 */
public class CompleteUserInfoEmailInputPresenter extends BaseLoginPresenter<ActivityBridge> {

    private String accessToken;

    private String openId;

    private String platformName;

    /**
     * Default head-image size, replaced in onCreate when the arguments give one.
     */
    private String headIconSize = "s";

    /**
     * Default field list, the last fallback in onCreate.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * The value "2" hides the bind-phone button in onCreate.
     */
    private String socialLoginSetUserInfo;

    /**
     * Set by startEmailLoading; submitUserInfo returns early while it is true.
     */
    private boolean emailSending;

    /**
     * Copied into the user info's loginEmail after oauthLoginNew replies; when empty, appId gets a
     * display name instead.
     */
    private String inputEmail;

    /**
     * The verify type from the last successful send, resent with later codes to the same address
     * and cleared when the address changes.
     */
    private String sendToken;

    /**
     * Compared case-insensitively with currentEmail to decide whether sendToken still applies.
     */
    private String lastEmail = "";

    private String currentEmail = "";

    private boolean captchaSending;

    private TimeoutDialog captchaLoading;

    private TimeoutDialog emailLoading;

    /**
     * On timeout the dialog is closed and the flag cleared, so a stuck request does not block
     * later sends.
     */
    private final TimeoutDialog.DismissListener captchaCancelListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            captchaSending = false;
        }
    };

    private final TimeoutDialog.DismissListener emailCancelListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            emailSending = false;
        }
    };

    /**
     * Created on the first reply without an access token and reused afterwards.
     */
    private SecurityCheckPresenter emailCaptchaPresenter;

    public void hideEmailLoading() {
        // The flag is cleared first so a new submit is accepted even if dismissing fails.
        emailSending = false;
        DialogUtil.dismissLoading(activity, emailLoading);
    }

    private void hideCaptchaLoading() {
        captchaSending = false;
        DialogUtil.dismissLoading(activity, captchaLoading);
    }

    private final DataCallback oauthLoginCallback = new DataCallback() {
        @Override
        public void onDataReceived(DataResponse data) {
            emailSending = false;
            // The cast holds because the parse callback in oauthLogin builds only LoginTokenInfo
            // objects.
            final LoginTokenInfo tokenInfo = (LoginTokenInfo) data;
            if (TextUtils.isEmpty(tokenInfo.getAccessToken())) {
                TokenInfo userinfo = tokenInfo.getUserInfo();
                // Only when no email was entered: nickname "neo" wins over username "u1"; an empty
                // nickname falls back to the username.
                userinfo.appId = TextUtils.isEmpty(inputEmail) ? (TextUtils.isEmpty(userinfo.nickname) ? userinfo.username
                        : userinfo.nickname) : "";
                userinfo.loginEmail = inputEmail;
                userinfo.platform = platformName;
                // The platform name is saved locally before the security check starts.
                new AltStringStore(activity).save(platformName);

                if (emailCaptchaPresenter == null) {
                    emailCaptchaPresenter = new SecurityCheckPresenter(activity, CompleteUserInfoEmailInputPresenter.this);
                }
                // 弹验证页面
                emailCaptchaPresenter.check(userinfo);

            } else {
                // A reply that already has an access token only closes the loading dialog here.
                hideEmailLoading();
            }
        }

        @Override
        public void onDataReceivedWithCode(int httpCode, int errCode, String errMsg, DataResponse data) {
            hideEmailLoading();
            // The inherited handleError receives a null extra argument and 0.
            handleError(httpCode, errCode, errMsg, null, 0);
        }
    };

    private final EmailCodeRequest.Callback captchaCallback = new EmailCodeRequest.Callback() {
        @Override
        public void onSuccess(VerifyInfoResponse response) {
            // Every path in this callback first closes the captcha loading dialog and clears
            // captchaSending.
            hideCaptchaLoading();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity,
                            AccountStrings.qihoo_accounts_toast_ems_send_success));
            // The returned verify type is kept so a resend to the same address reuses it.
            sendToken = response.verifyType;
            showEmailVerify(currentEmail);
        }

        @Override
        public void onFailure(int httpCode, int errCode, String errMsg) {
            hideCaptchaLoading();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ErrorMessages.getMessage(activity, httpCode,
                            errCode, errMsg));
        }

        @Override
        public void onVerifyRequired() {
            hideCaptchaLoading();
            showCompleteEmailCaptcha(currentEmail);
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity,
                            AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onCaptchaRequired() {
            hideCaptchaLoading();
            // A captcha is needed before sending: the page is opened without an error message.
            showCompleteEmailCaptcha(currentEmail);
        }
    };

    /**
     * 发送邮箱验证码的验证码获取
     */
    private void sendEmailCode() {
        KeyboardUtils.hideKeyboard(activity);
        // Returns silently when the view is gone.
        if (view == null) {
            return;
        }
        if (captchaSending) {
            return;
        }
        currentEmail = view.getEmail();
        if (!EmailValidator.isValid(activity, currentEmail)) {
            return;
        }
        captchaSending = true;
        // The dialog is shown before the request so the busy flag and dialog always appear
        // together.
        captchaLoading =
                RequestManager.getInstance().showLoading(activity,
                        4,
                        captchaCancelListener);
        EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
        builder.setClient(AppConfig.getInstance());
        builder.setApiMethod("CommonAccount.sendCodeByEmail");
        builder.setCondition("0");
        builder.setCallback(captchaCallback);
        EmailCodeRequest request = builder.build();

        if (!currentEmail.equalsIgnoreCase(lastEmail)) {
            lastEmail = currentEmail;
            sendToken = null;
        }
        if (sendToken != null) {
            // The two calls differ only in the final token argument.
            request.sendEmailCode(currentEmail, null, null, null, null, sendToken);
        } else {
            request.sendEmailCode(currentEmail, null, null, null, null, null);
        }
    }

    private void oauthLogin(Map<String, String> params) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), oauthLoginCallback);
        // Taken from the submitted params, so skip, which sends no email, leaves it empty.
        inputEmail = params.containsKey("email") ? params.get("email") : "";
        request.execute("CommonAccount.oauthLoginNew", params, null, null,
                new ParamRequest.ParamCallback() {
                    @Override
                    public DataResponse parse(String body) {
                        LoginTokenInfo tokenInfo = new LoginTokenInfo();
                        // A body that fails to parse yields null instead of a partial token.
                        if (tokenInfo.parse(body)) {
                            return tokenInfo;
                        } else {
                            return null;
                        }

                    }
                });
    }

    /**
     * skipType goes into "skip_fill"; the bind-phone button passes "1".
     */
    private void submitUserInfo(String skipType) {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (emailSending) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", platformName);
        map.put("skip_fill", skipType);
        map.put("access_token", accessToken);
        map.put("openid", openId);
        map.put("head_type", headIconSize);
        map.put("fields", userInfoFields);

        // Only with "0" is an email read, validated and sent; an invalid email returns before any
        // loading starts.
        if (skipType.equals("0")) {
            String email = view.getEmail();
            if (!EmailValidator.isValid(activity, email)) {
                return;
            }
            map.put("email", email);
        }
        // The busy state starts only after validation passes, so rejected input never leaves
        // emailSending set.
        startEmailLoading();
        oauthLogin(map);
    }

    private void bindPresenterCallbacks() {
        // The bind-phone button submits with skip, so no email is sent.
        view.setBindPhoneCallback(new Action10() {
            @Override
            public void call() {
                submitUserInfo("1");
            }
        });

        // The submit button sends an email code rather than calling submitUserInfo.
        view.setSubmitCallback(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });
    }

    public void startEmailLoading() {
        emailSending = true;
        emailLoading = RequestManager.getInstance().showLoading(activity,
                9, emailCancelListener);
    }

    @Override
    public void clearViews() {
        // Both dialogs are cancelled before the base presenter clears its views.
        DialogUtil.cancelLoading(emailLoading);
        DialogUtil.cancelLoading(captchaLoading);
        super.clearViews();
    }

    /**
     * 验证码页面(补全资料 显示发到邮箱的验证码)
     */
    private void showCompleteEmailCaptcha(String email) {
        // The captcha page gets voice disabled and COMPLETEEMAIL mode.
        Bundle captchaVerifyArgs = CaptchaVerifyPresenter.buildEmailArgs(
                FromTag.COMPLETE_INFO,
                email);
        captchaVerifyArgs.putBoolean("key.need.voice", false);
        captchaVerifyArgs.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.COMPLETEEMAIL.name());
        // When savedState exists, the new arguments are merged into it and overwrite equal keys,
        // so the page also receives the original arguments.
        if (savedState != null) {
            savedState.putAll(captchaVerifyArgs);
            view.prepareCaptchaVerify(savedState);
        } else {
            view.prepareCaptchaVerify(captchaVerifyArgs);
        }
    }

    private void showEmailVerify(String email) {
        Bundle verifyArgs = CaptchaVerifyPresenter.buildEmailArgs(FromTag.COMPLETE_INFO,
                email);
        // Same merge rule as the captcha page.
        if (savedState != null) {
            savedState.putAll(verifyArgs);
            view.prepareEmailInfo(savedState);
        } else {
            view.prepareEmailInfo(verifyArgs);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryCodeResolver.resolve(activity);
        bindPresenterCallbacks();
        // 初始化数据
        accessToken = savedInstanceState.getString("_quc_subpage_access_token");
        openId = savedInstanceState.getString("_quc_subpage_open_id");
        platformName = savedInstanceState.getString("_quc_subpage_platform_name");

        // A missing or empty size falls back to "s".
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        // Lookup order: "oauth_user_info_fields", then "user_info_fields", then the built-in list.
        userInfoFields = savedInstanceState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = savedInstanceState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        socialLoginSetUserInfo = savedInstanceState
                .getString("socialize_login_set_userinfo");

        // The button is visible only when socialLoginSetUserInfo is not "2" and SHOW_JUMP_KEY is
        // true (default true). E.g. null and absent make it visible.
        int gone = View.GONE;
        if (!"2".equals(socialLoginSetUserInfo)
                && savedInstanceState.getBoolean(CompleteUserInfoEnterPresenter.SHOW_JUMP_KEY,
                        true)) {
            gone = View.VISIBLE;
        }
        // A required fill-in always hides the bind-phone button, whatever the checks above
        // decided.
        if (savedInstanceState.getBoolean("_quc_subpage_must_set_info", false)) {
            gone = View.GONE;
        }

        view.setBindPhoneVisibility(gone);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
