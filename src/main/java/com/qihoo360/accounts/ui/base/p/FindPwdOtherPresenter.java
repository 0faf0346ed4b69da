/*
 * Drives an email-based password-reset screen. It sends an email code, checks the typed code and
 * new password, runs a weak-password check, submits the reset, and hands the returned account data
 * back. Values restored in onCreate (captcha pair, verify token, email, user-info options) feed
 * both the send and the submit requests. Two busy flags, sending and submitting, each paired with
 * a timeout loading dialog, ignore repeated taps until a callback or the dialog timeout clears
 * them. When the server asks for a captcha, control moves to a verify screen, and onResume binds
 * the view's two buttons to the send and reset flows.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.base.common.util.PasswordHasher;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.SmsReceiverHandle;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.PasswordValidator;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import sdk.log.SdkFacade;
import account.api.ParamRequest;
import account.api.WeakPwdChecker;
import app.net.callback.DataCallback;
import app.net.callback.FailureCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.UserInfoResponse;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import lib.accounts.ui.base.core.view.HeaderViewActions;

import java.util.HashMap;
import java.util.Map;

/**
 * 其它方式找回密码界面P
 */
public class FindPwdOtherPresenter extends BasePresenter<HeaderViewActions> {
    /**
     * True while an email-code request is in flight; every sendCodeListener branch and the send
     * dialog's timeout set it back to false.
     */
    public boolean sending = false;

    public AccountCallback callbackListener;

    /* 图形验证码 */
    public String captchaUc;
    public String captchaSc;
    /**
     * When non-null, sendEmailCode sends this token instead of the captcha pair; it comes from
     * saved state or from a successful send.
     */
    public String verifyToken = null;
    public TimeoutDialog sendTask;
    public EmailCodeRequest emailCodeSender;
    public SmsReceiverHandle smsReceiver;
    /**
     * Sent unchanged as the autoLogin request parameter; accountType below is passed as the last
     * argument of buildAndRequest.
     */
    public String autoLogin = "1";
    public String accountType = "user";
    public TimeoutDialog submitTask;
    public boolean submitting = false;
    /* 用户输入内容 */
    public String email = "";
    public String emailCode;
    /* 用户信息字段 */
    public String headIconSize;
    public String userInfoFields;
    /* 网络请求R接口实现 */
    public final EmailCodeRequest.Callback sendCodeListener = new EmailCodeRequest.Callback() {
        @Override
        public void onVerifyRequired() {
            sending = false;
            cancelSendTask();

            showCaptchaVerify(email);

            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int errorType, int errorCode, String errorMsg) {
            sending = false;
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMsg));
            cancelSendTask();
        }

        @Override
        public void onCaptchaRequired() {
            sending = false;
            cancelSendTask();
            showCaptchaVerify(email);
        }

        @Override
        public void onSuccess(VerifyInfoResponse verifyInfo) {
            sending = false;
            cancelSendTask();
            // On success the countdown restarts and the response's verifyType is stored as
            // verifyToken, so later sends take the token branch rather than the captcha pair.
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            // 重置按钮
            view.startCountdown();
            // 保存verifytoken
            verifyToken = verifyInfo.verifyType;
        }
    };
    /**
     * A timeout only frees the lock and closes the dialog; a reply arriving later still runs
     * sendCodeListener.
     */
    public final TimeoutDialog.DismissListener sendDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };
    public final TimeoutDialog.DismissListener submitDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            submitting = false;
        }
    };
    /**
     * Handles the findAccountPwd reply: success turns the data into a TokenInfo and dispatches it,
     * error shows a message and posts a failure event.
     */
    public final DataCallback smsCodeListener = new DataCallback() {
        @Override
        public void onDataReceived(DataResponse data) {
            submitting = false;
            dismissSubmitDialog();
            onSmsVerified(data);
            SdkFacade.getInstance().postWithSrc("emailRePwdSms_submitSuccess_jk");
        }

        @Override
        public void onDataReceivedWithCode(int errorType, int errorCode, String errorMsg, DataResponse data) {
            submitting = false;
            dismissSubmitDialog();
            showError(errorType, errorCode, errorMsg);
            HashMap<String, String> kv = new HashMap<String, String>();
            // E.g. errorCode 5, errorType 2, errorMsg "x" gives "onSmsCodeError :
            // errorcode=5,errorType=2,errorMsg=x".
            kv.put("error", "onSmsCodeError : errorcode=" + errorCode + ",errorType=" + errorType + ",errorMsg=" + errorMsg);
            SdkFacade.getInstance().postWithParams("emailRePwdSms_submitFail_jk", kv);
        }
    };

    public final void dismissSubmitDialog() {
        DialogUtil.dismissDialog(activity, submitTask);
    }

    public final void cancelSendTask() {
        DialogUtil.dismissDialog(activity, sendTask);
    }

    public final void sendEmailCode() {
        KeyboardUtils.hideSoftInput(activity);

        // The keyboard is hidden before this guard, so it closes even when a tap is ignored.
        if (sending) {
            return;
        }

        if (!EmailValidator.isValid(activity, email)) {
            return;
        }

        // The lock and dialog are set only after the email passes, so invalid input leaves neither
        // behind.
        sending = true;
        sendTask = RequestManager.getInstance().showLoadingDialog(activity, 5, sendDialogListener);

        // 检查是否已构建发送邮箱验证码的请求
        if (emailCodeSender == null) {
            // Built once on first send and reused for later sends; its replies always go to
            // sendCodeListener.
            EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
            builder.setClient(AppConfig.getInstance());
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition("1");
            builder.setCallback(sendCodeListener);
            emailCodeSender = builder.build();
        }
        // Token path: only email and token are sent. Otherwise captchaSc and captchaUc from
        // onCreate are sent, and either may be null.
        if (verifyToken != null) {
            emailCodeSender.sendEmailCode(email, null, null, null, null, verifyToken);
        } else {
            emailCodeSender.sendEmailCode(email, null, null, captchaSc, captchaUc, null);
        }
    }

    /**
     * 校验输入后重置密码
     */
    public final void checkAndSendResetCode() {
        KeyboardUtils.hideSoftInput(activity);

        // Stops before reading inputs if the view is gone.
        if (view == null) {
            return;
        }

        if (submitting) {
            return;
        }

        /* 验证邮箱验证码 */
        emailCode = view.getCaptcha();
        // email comes from onCreate state, not the view, and is validated again here before the
        // code and password.
        if (!EmailValidator.isValid(activity, email)) {
            return;
        }

        if (!EmailCodeValidator.isValid(activity, emailCode)) {
            return;
        }

        /* 验证新密码 */
        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.isValid(activity, newPassword)) {
            return;
        }

        // The lock spans both the weak-password check and the reset request; it is released by the
        // checker's failure, by smsCodeListener, or by the dialog timeout.
        submitting = true;
        submitTask = RequestManager.getInstance().showLoadingDialog(activity, 5, submitDialogListener);

        // 弱密码检查，然后提交
        new WeakPwdChecker(activity, AppConfig.getInstance(), new FailureCallback() {
            @Override
            public void onFailure(int errorType, int errorCode, String errorMsg) {
                // 关闭正在重置中的等待框
                submitting = false;
                dismissSubmitDialog();
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMsg));
            }

            // submitting stays true here; smsCodeListener clears it when the reset reply arrives.
            @Override
            public void onSuccess() {
                // 所有验证通过，重置密码
                submitNewPassword(newPassword, emailCode);
            }
        }).checkWeakPwd(email, newPassword);
    }

    /**
     * 邮箱验证码验证成功，提交重置密码
     */
    public final void submitNewPassword(final String newPassword, final String emailCode) {
        // findWay is fixed at "8"; head_type and fields hold the defaults applied in onCreate when
        // none were supplied.
        ParamRequest request = new ParamRequest(activity,
                AppConfig.getInstance(), smsCodeListener);
        request.buildAndRequest("CommonAccount.findAccountPwd", new HashMap<String, String>() {
            {
                put("account", email);
                put("emailcode", emailCode);
                put("findWay", "8");
                // Only the output of PasswordHasher.hash goes into the request, never the raw input.
                put("newpwd", PasswordHasher.hash(newPassword));
                put("autoLogin", autoLogin);
                put("head_type", headIconSize);
                put("fields", userInfoFields);
            }
        }, null, null, null, accountType);
    }

    /**
     * 构建回调数据对象
     */
    public final TokenInfo buildFindPwdRequest(String email, DataResponse data) {
        // With no JSON the screen goes back and null is returned, which dispatchRequest then
        // ignores.
        if (data.getJson() == null) {
            activity.goBack();
            return null;
        }
        // The raw JSON is parsed, credentials are filled from the response map, and the result is
        // tagged with the masked email.
        UserInfoResponse response = new UserInfoResponse("user");
        response.parse(data.getRawJson());
        response.ensureCredentials(data.getMap());
        return response.toTokenInfo(MaskUtils.mask(email));
    }

    /**
     * 显示验证码校验后结果
     */
    public final void showError(int errorType, int errorCode, String errorMsg) {
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMsg));
    }

    /**
     * 邮箱验证码验证成功
     */
    public final void onSmsVerified(DataResponse dataResponse) {
        // 构建对象
        TokenInfo req = buildFindPwdRequest(email, dataResponse);

        // 分发请求
        dispatchRequest(req);
    }

    /**
     * 向CaptchaVerifyPresenter传递verifymode,并跳转
     */
    public final void showCaptchaVerify(String email) {
        // The arguments mark the find-password origin, request source verification, turn off the
        // voice option and set the FINDPASEMAIL mode by its enum name.
        Bundle args = CaptchaVerifyPresenter.buildEmailArgs(FromTag.FINDPWD, email);
        args.putBoolean("key.source.verify", true);
        args.putBoolean("key.need.voice", false);
        args.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASEMAIL.name());

        view.showSmsVerify(args);
    }

    public final void registerSmsReceiver() {
        // Any earlier receiver is unregistered first, so repeated calls do not stack receivers.
        AccountStateCleaner.unregisterSmsReceiver(activity, smsReceiver);
        smsReceiver = AccountStateCleaner.registerSmsReceiver(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String smsCode) {
            }
        });

        // 重置按钮
        view.startCountdown();

    }

    /**
     * 分发回调请求
     */
    public final void dispatchRequest(TokenInfo request) {
        // Null means buildFindPwdRequest already navigated back.
        if (request == null) {
            return;
        }
        // 分发回调
        AccountCallback listener = this.callbackListener;
        // A listener that returns true consumes the result; otherwise, or with no listener, the
        // activity finishes with it.
        if (listener != null && listener.onLoginSuccess(activity, request)) {
            return;
        }

        activity.finishWithResult(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 241 re-registers the receiver and restarts the countdown; other
        // results do nothing here.
        if (requestCode == 241) {
            registerSmsReceiver();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Any failure reading or casting the listener leaves callbackListener null, so results
        // fall back to finishWithResult.
        try {
            callbackListener = (AccountCallback) state.getSerializable("qihoo_account_callback_listener");
        } catch (Exception ignored) {
            callbackListener = null;
        }
        headIconSize = state.getString("user_head_icon_size");
        // Missing or empty values fall back to "s" here and to the fixed field list below.
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = state.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // A non-null vt makes the very first send use the token branch.
        captchaUc = state.getString("key.sms.captcha_uc");
        captchaSc = state.getString("key.sms.captcha_sc");
        verifyToken = state.getString("key.sms.vt");

        // Defaults to "" when the key is absent; sendEmailCode's validation then rejects it.
        String inputEmail = state.getString("key.email", "");
        email = inputEmail;
        view.startCountdown();
    }

    @Override
    public void clearViews() {
        // Both dialogs close and the receiver is released before the base class clears its views.
        DialogUtil.closeDialog(sendTask);
        DialogUtil.closeDialog(submitTask);
        AccountStateCleaner.unregisterSmsReceiver(activity, smsReceiver);
        AccountStateCleaner.release();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The actions are rebound on every resume; each press also posts a fixed event string
        // after running its flow.
        view.setSendCodeAction(new Action10() {

            @Override
            public void call() {
                sendEmailCode();
                SdkFacade.getInstance().postWithSrc("emailRePwdSms_sendCode_button");
            }
        });
        view.setResetAction(new Action10() {

            @Override
            public void call() {
                checkAndSendResetCode();
                SdkFacade.getInstance().postWithSrc("mobileRePwdSms_submit_button");
            }
        });
    }
}
