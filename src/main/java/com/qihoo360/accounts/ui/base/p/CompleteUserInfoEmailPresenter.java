/*
 * Completes a social-platform login by collecting an email address and an emailed code, then
 * re-submitting the OAuth login with them. onCreate loads the token, open id, platform, email and
 * captcha values from the bundle and binds two view actions: one sends the code, the other submits
 * the login with skip_fill "0". Code sending goes through EmailCodeRequest, whose callbacks either
 * reopen captcha verification or keep the returned verifyType for later sends. The login result
 * reaches oauthCallback, which passes the user info to SecurityCheckPresenter when no access token
 * comes back. Two flags, submitting and sending, each with its own timeout dialog, block duplicate
 * requests until a callback, a timeout or hideLoading/cancelSending clears them.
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


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.account.strings.AccountStrings;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import lib.accounts.ui.base.core.view.SocialViewActions;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEmailPresenter extends BaseLoginPresenter<SocialViewActions> {
    private SecurityCheckPresenter submitHelper;
    private String oauthEmail;
    /**
     * Default head size; onCreate restores "s" whenever the bundle holds no usable value.
     */
    private String headIconSize = "s";

    /**
     * Default field list; onCreate uses it only after both bundle keys turn out empty.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String accessToken;
    private String openId;
    private String platformName;
    /**
     * The two captcha values are sent with an email code only while verifyToken is null.
     */
    private String smsCaptchaUc;
    private String smsCaptchaSc;
    /**
     * Loaded from "key.sms.vt" and replaced by the response's verifyType after each successful
     * send; when non-null it is sent instead of the captcha values.
     */
    private String verifyToken;
    /**
     * Starts as "" and is overwritten in onCreate from "key.email"; every send and login validates
     * it before using it.
     */
    private String emailValue = "";

    /**
     * 正在提交
     */
    private boolean submitting;
    /**
     * Wait dialog for the OAuth request; hideLoading dismisses it and clearViews destroys it.
     */
    private TimeoutDialog pendingOauthRequest;
    /**
     * On timeout, clearing submitting lets the user submit again even if the request callback
     * never arrives.
     */
    private final TimeoutDialog.DismissListener dismissOauthListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            submitting = false;
        }
    };
    /**
     * e发送状态
     */
    private boolean sending;
    private TimeoutDialog pendingSendRequest;
    /**
     * Same timeout handling for code sending, clearing sending instead.
     */
    private final TimeoutDialog.DismissListener dismissSendListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            sending = false;
        }
    };

    private final DataCallback oauthCallback = new DataCallback() {

        @Override
        public void onDataReceived(DataResponse obj) {
            // submitting is cleared on every parsed response, but the wait dialog is hidden only
            // in the else branch; on the security-check path it stays open.
            submitting = false;

            LoginTokenInfo response = (LoginTokenInfo)obj;
            if (TextUtils.isEmpty(response.getAccessToken())) {
                TokenInfo info = response.getUserInfo();
                // Example: with oauthEmail empty, nickname "" and username "bob", appId becomes
                // "bob"; with a non-empty oauthEmail it becomes "".
                info.appId = (TextUtils.isEmpty(oauthEmail)) ? ((TextUtils.isEmpty(info.nickname)) ? info.username : info.nickname) : "";
                info.loginEmail = oauthEmail;
                info.platform = platformName;
                new AltStringStore(activity).save(platformName);
                // Created lazily once and reused for later responses.
                if (submitHelper == null) {
                    submitHelper = new SecurityCheckPresenter(activity, CompleteUserInfoEmailPresenter.this);
                }
                submitHelper.check(info);
            } else {
                hideLoading();
            }
        }

        @Override
        public void onDataReceivedWithCode(int errno, int subCode, String message, DataResponse response) {
            hideLoading();
            // Closes the dialog before handing the error to the base class's handleError.
            handleError(errno, subCode, message, null, 0);
        }
    };

    /**
     * Copies emailValue into oauthEmail when the request starts, so the callback fills loginEmail
     * with the address that was actually sent.
     */
    private void oauthLogin(Map<String, String> params) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), oauthCallback);
        oauthEmail = emailValue;
        request.execute("CommonAccount.oauthLoginNew", params, null, null, new ParamRequest.ParamCallback() {

            @Override
            public DataResponse parse(String resultStr) {
                LoginTokenInfo response = new LoginTokenInfo();
                if (response.parse(resultStr)) {
                    return response;
                } else {
                    return null;
                }
            }
        });
    }

    private void loginWithSkipFill(String skip) {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        // Ignores taps while a login is pending, so only one OAuth request runs at a time.
        if (submitting) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skip);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);

        // Only skip_fill "0" needs an email and a code; any other value posts the base parameters
        // alone.
        if (skip.equals("0")) {
            // 邮箱
            if (!EmailValidator.isValid(activity, emailValue)) {
                return;
            }
            String emailCode = view.getEmailCode();
            if (!EmailCodeValidator.isValid(activity, emailCode)) {
                return;
            }
            params.put("email", emailValue);
            params.put("emailcode", emailCode);
        }

        // Sets submitting and shows the dialog before the request starts, so a second tap is
        // blocked at once.
        startOauthWait();
        oauthLogin(params);
    }

    private void bindCallbacks() {
        view.setSubmitListener(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });

        view.setLoginClickListener(new Action10() {
            @Override
            public void call() {
                loginWithSkipFill("0");
            }
        });
    }

    /**
     * Sends a verification code to emailValue; it returns early if the view is gone, a send is
     * running, or the address fails validation.
     */
    protected void sendEmailCode() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (sending) {
            return;
        }
        if (!EmailValidator.isValid(activity, emailValue)) {
            return;
        }
        // The flag is set before the request is built, so a fast second tap is rejected by the
        // check above.
        sending = true;
        pendingSendRequest = RequestManager.getInstance().showDialog(activity, 4, dismissSendListener);
        EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
        builder.setClient(AppConfig.getInstance());
        builder.setApiMethod("CommonAccount.sendCodeByEmail");
        builder.setCondition("0");
        builder.setCallback(captchaListener);
        EmailCodeRequest request = builder.build();
        // A token from an earlier successful send takes precedence; otherwise the stored captcha
        // values go with the request.
        if (verifyToken != null) {
            request.sendEmailCode(emailValue, null, null, null, null, verifyToken);
        } else {
            request.sendEmailCode(emailValue, null, null, smsCaptchaSc, smsCaptchaUc, null);
        }
    }

    /**
     * Every callback first calls cancelSending, which clears sending and closes the send dialog
     * before anything else happens.
     */
    private final EmailCodeRequest.Callback captchaListener = new EmailCodeRequest.Callback() {

        @Override
        public void onCaptchaRequired() {
            cancelSending();

            showCaptchaVerify(emailValue);
        }

        @Override
        public void onVerifyRequired() {
            cancelSending();
            showCaptchaVerify(emailValue);
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onSuccess(VerifyInfoResponse response) {
            cancelSending();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            if (view != null) {
                view.requestSmsCode();
            }

            // Kept for the next sendEmailCode call, which then sends the token instead of the
            // captcha values.
            verifyToken = response.verifyType;

        }

        @Override
        public void onFailure(int faileCode, int finaceStatus, String response) {
            cancelSending();
            ErrorDialogManager
                    .getInstance()
                    .show(activity,
                            ErrorMessages.format(activity, faileCode, finaceStatus, response));
        }
    };

    /**
     * Builds the captcha page arguments for the complete-info email mode, turning voice codes off,
     * and asks the view to show it.
     */
    private void showCaptchaVerify(String email) {
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(FromTag.COMPLETE_INFO,
                email);
        args.putBoolean("key.source.verify", true);
        args.putBoolean("key.need.voice", false);
        args.putString("qihoo_account_verify_mode",
                CaptchaVerifyPresenter.VerifyMode.COMPLETEEMAIL.name());
        view.showSmsCaptcha(args);

    }

    public void hideLoading() {
        submitting = false;
        DialogUtil.dismiss(activity, pendingOauthRequest);
    }

    public void startOauthWait() {
        submitting = true;
        pendingOauthRequest = RequestManager.getInstance().showDialog(activity,
                9, dismissOauthListener);
    }

    private void cancelSending() {
        sending = false;
        DialogUtil.dismiss(activity, pendingSendRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from captcha verification
        if (requestCode == 15) {
            if (view != null) {
                view.requestSmsCode();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryCodeResolver.resolve(activity);
        bindCallbacks();
        accessToken = savedInstanceState.getString("_quc_subpage_access_token");
        openId = savedInstanceState.getString("_quc_subpage_open_id");
        platformName = savedInstanceState.getString("_quc_subpage_platform_name");

        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Fallback order: "oauth_user_info_fields", then "user_info_fields", then the built-in
        // list.
        userInfoFields = savedInstanceState.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = savedInstanceState.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        emailValue = savedInstanceState.getString("key.email", "");

        smsCaptchaUc = savedInstanceState.getString("key.sms.captcha_uc");
        smsCaptchaSc = savedInstanceState.getString("key.sms.captcha_sc");
        verifyToken = savedInstanceState.getString("key.sms.vt");
        view.requestSmsCode();

    }

    @Override
    public void clearViews() {
        DialogUtil.destroy(pendingOauthRequest);
        DialogUtil.destroy(pendingSendRequest);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
