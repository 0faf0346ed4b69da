/*
 * Drives a screen that resets an account password with a code sent by email. sendEmailCode asks
 * for the code; if the server wants an image captcha, requestImageCaptcha fetches one and
 * showImageCaptcha stores it so later sends include it. verifyWeakPwd validates the typed code and
 * password, calls CommonAccount.checkWeakPwd, and only on plain success calls findAccountPwd,
 * whose response becomes a TokenInfo for the callback or the activity result. The codeRequesting,
 * imageLoading and checkingPwd flags block repeat requests until a callback or a dialog timeout
 * clears them. onCreate must run first to load the email, question, answer and field settings from
 * the bundle, and onResume wires the view's buttons.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.base.common.util.PasswordHasher;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.PasswordValidator;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import account.api.CaptchaRequester;
import account.api.ParamRequest;
import app.net.callback.AuthListener;
import app.net.callback.DataCallback;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.UserSession;
import app.net.request.response.DataResponse;
import app.net.request.response.UserInfoResponse;
import sdk.account.base.common.util.PasswordEncoder;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import lib.accounts.ui.base.core.view.AvatarViewActions;

import java.util.HashMap;

public class ModifyPwdEmailPresenter extends BasePresenter<AvatarViewActions> {
    /**
     * Built on the first send and then reused, so its condition ("1" or "2") stays as
     * emailAccountFlag was at that first build.
     */
    public EmailCodeRequest emailCodeSender;
    public boolean codeRequesting = false;
    /**
     * Email of the previous send, compared ignoring case to decide whether a stored captchaValue
     * can be reused.
     */
    public String lastEmail = "";
    /**
     * Last captcha response whose image decoded; while non-null, sends read the captcha text from
     * the view.
     */
    public RawResponse captchaImage = null;
    public boolean imageLoading = false;
    public String verifyEmail;
    public String question;
    public String answer;
    public String autoLogin = "1";//是否自动登录，"1"是 "0"否
    public String headIconSize;
    public String userInfoFields;
    public String userType = "user";
    public AccountCallback callbackListener;
    public TimeoutDialog checkPwdTask;
    public TimeoutDialog captchaTask;
    public boolean checkingPwd = false;
    /**
     * Taken from verifyType of a successful send; while non-null the next send passes it instead
     * of the captcha token and text.
     */
    public String captchaValue = null;
    /**
     * True when the view already holds an email to verify; the account parameter is then sent as
     * null.
     */
    public Boolean emailAccountFlag = false;

    /**
     * Clears codeRequesting when the loading dialog times out, so sending is unlocked even if no
     * callback arrives.
     */
    public final TimeoutDialog.DismissListener captchaDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            codeRequesting = false;
            dialog.dismiss();
        }
    };

    /**
     * Every branch clears codeRequesting, so a send is unlocked whatever the outcome; both captcha
     * branches also fetch a fresh image.
     */
    public final EmailCodeRequest.Callback sendCodeCallback = new EmailCodeRequest.Callback() {
        @Override
        public void onSuccess(VerifyInfoResponse response) {
            codeRequesting = false;
            dismissCaptchaDialog();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_ems_send_success));
            view.cancelVerify();
            // Kept so a repeat send to the same email skips the captcha.
            captchaValue = response.verifyType;
        }

        @Override
        public void onCaptchaRequired() {
            codeRequesting = false;
            dismissCaptchaDialog();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            requestImageCaptcha();
        }

        @Override
        public void onVerifyRequired() {
            codeRequesting = false;
            dismissCaptchaDialog();
            requestImageCaptcha();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int requestType, int errorCode, String errorMessage) {
            codeRequesting = false;
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, requestType, errorCode, errorMessage));
            dismissCaptchaDialog();
        }
    };

    public final void dismissCheckPwdTask() {
        DialogUtil.dismiss(activity, checkPwdTask);
    }

    public final void dismissCaptchaDialog() {
        DialogUtil.dismiss(activity, captchaTask);
    }

    public final void requestImageCaptcha() {
        // imageLoading is reset only in imageCaptchaCallback, on either of its outcomes.
        if (imageLoading) {
            return;
        }
        imageLoading = true;
        CaptchaRequester requester = new CaptchaRequester(activity, AppConfig.getInstance(), imageCaptchaCallback);
        requester.requestCaptcha();
    }

    public final void sendEmailCode() {
        // The keyboard is hidden even when the call is then ignored.
        KeyboardUtils.hideSoftInput(activity);
        if (codeRequesting) {
            return;
        }
        emailAccountFlag = view.hasVerifyEmail();
        if (!emailAccountFlag) {
            verifyEmail = view.getEmail();
            if (!EmailValidator.checkEmail(activity, verifyEmail)) {
                return;
            }

            if (!verifyEmail.equalsIgnoreCase(lastEmail)) {
                lastEmail = verifyEmail;
                captchaValue = null;
            }
        }
        String captcha = "";
        // Captcha text is read only once an image has been shown; otherwise captcha and token both
        // go as empty strings.
        if (captchaImage != null) {
            captcha = view.getCaptchaCode();
        }
        String tokenValue = "";
        // The token is attached only when the user typed captcha text.
        if ((captchaImage != null && !TextUtils.isEmpty(captcha))) {
            tokenValue = captchaImage.contentType;
        }
        codeRequesting = true;
        // The listener unlocks sending when this dialog's timeout fires.
        captchaTask = RequestManager.getInstance().showLoadingDialog(activity, 5, captchaDialogListener);
        if (emailCodeSender == null) {
            EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
            builder.setClient(AppConfig.getInstance());
            builder.setCallback(sendCodeCallback);
            builder.setApiMethod("CommonAccount.sendCodeByEmail");
            builder.setCondition(emailAccountFlag ? "1" : "2");
            emailCodeSender = builder.build();
        }
        // With a stored captchaValue, token and captcha go as null and captchaValue as the last
        // argument; otherwise the captcha pair is sent and the last argument is null.
        if (captchaValue != null) {
            emailCodeSender.sendEmailCode(emailAccountFlag ? null : verifyEmail, question, answer,
                    null, null, captchaValue);
        } else {
            emailCodeSender.sendEmailCode(emailAccountFlag ? null : verifyEmail, question, answer,
                    tokenValue, captcha, null);
        }
    }

    /**
     * Validation order is captcha, email code, then password; the first failure returns before any
     * request, leaving checkingPwd false.
     */
    public final void verifyWeakPwd() {
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) {
            return;
        }
        if (checkingPwd) {
            return;
        }
        // Captcha text is checked only when isCaptchaValid() is true and an image has been shown;
        // this method does not send it.
        if (view.isCaptchaValid()) {
            String captcha = captchaImage != null ? view.getCaptchaCode() : "";
            if (captchaImage != null && !EmailCodeValidator.checkCaptcha(activity, captcha)) {
                return;
            }
        }
        // Holds the code typed by the user, later sent as emailcode.
        final String email = view.getVerifyCode();
        if (!EmailCodeValidator.checkCode(activity, email)) {
            return;
        }
        final String password = view.getMobileFindText();
        if (!PasswordValidator.checkPassword(activity, password)) {
            return;
        }

        checkingPwd = true;
        checkPwdTask = RequestManager.getInstance().showLoadingDialog(activity, 5, checkPwdDialogListener);

        view.setResetEnabled(false);
        // The stored token encodes the password for the weak-password check only; findAccountPwd
        // hashes it with PasswordHasher instead.
        final UserSession session = new UserSession();
        session.loadToken(activity);
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse data) {
                findAccountPwd(password, email);
            }

            @Override
            public void onDataReceivedWithCode(int requestType, int errorCode, String errorMessage, DataResponse data) {
                checkingPwd = false;
                dismissCheckPwdTask();
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, requestType, errorCode, errorMessage));
                view.setResetEnabled(true);
            }
        });
        // The second map carries the bundle's question and answer under Q and T, as findAccountPwd
        // also does.
        request.request("CommonAccount.checkWeakPwd", new HashMap<String, String>() {
            {
                put("pwd", PasswordEncoder.encode(password, session.getToken()));
            }
        }, new HashMap<String, String>() {
            {
                put("Q", question);
                put("T", answer);
            }
        });
    }

    /**
     * Dismisses the dialog and clears checkingPwd so a new submit is accepted.
     */
    public final TimeoutDialog.DismissListener checkPwdDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            checkingPwd = false;
        }
    };

    public final AuthListener imageCaptchaCallback = new AuthListener() {
        @Override
        public void handleResponse(RawResponse response) {
            imageLoading = false;
            showImageCaptcha(response);
        }

        @Override
        public void onStatusCode(int statusCode) {
            imageLoading = false;
            showImageCaptchaError(statusCode);
        }
    };

    public final void showImageCaptchaError(int statusCode) {
        // Reports the failure with request type 10002, the status code and an empty message.
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, 10002,
                statusCode, ""));
    }

    public final void showImageCaptcha(RawResponse response) {
        // Stored only after the image decodes, so a failed decode does not keep this response's
        // token.
        byte[] arrImg = response.body;
        // Decodes at full size in ARGB_8888; any Throwable, including the one raised by setDensity
        // when decoding returns null, is swallowed, leaving captchaImage and the view unchanged.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap btImg = BitmapFactory.decodeByteArray(arrImg, 0, arrImg.length, options);
            btImg.setDensity(DisplayMetrics.DENSITY_HIGH);// bitmap的像素密度
            captchaImage = response;
            // The passed action lets the view trigger another captcha fetch.
            view.setCaptcha(btImg, new Action10() {
                @Override
                public void call() {
                    requestImageCaptcha();
                }
            });
        } catch (Throwable ex) {
        }
    }

    /**
     * Ends the flow begun in verifyWeakPwd: both branches clear the lock, close the dialog and
     * re-enable reset before reporting.
     */
    public final DataCallback resetPwdCallback = new DataCallback() {
        @Override
        public void onDataReceived(DataResponse data) {
            checkingPwd = false;
            dismissCheckPwdTask();
            view.setResetEnabled(true);
            handleFindAccountResult(data);
        }

        @Override
        public void onDataReceivedWithCode(int requestCode, int errorCode, String errorMessage, DataResponse data) {
            checkingPwd = false;
            dismissCheckPwdTask();
            view.setResetEnabled(true);
            showFindAccountError(requestCode, errorCode, errorMessage);
        }
    };

    public final void handleFindAccountResult(DataResponse response) {
        TokenInfo info = buildFindAccountResult(response);
        handleLoginResult(info);
    }

    /**
     * A response without JSON sends the activity back and returns null, which handleLoginResult
     * ignores; otherwise the raw JSON is parsed, credentials are filled from the response map and
     * the token is built with verifyEmail.
     */
    public final TokenInfo buildFindAccountResult(DataResponse response) {
        if (response.getJson() == null) {
            activity.goBack();
            return null;
        } else {
            UserInfoResponse userInfo = new UserInfoResponse("user");
            userInfo.parse(response.getRawJson());
            userInfo.ensureCredentials(response.getMap());
            return userInfo.toTokenInfo(verifyEmail);
        }
    }

    public final void showFindAccountError(int requestCode, int errorCode, String errorMessage) {
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, requestCode, errorCode, errorMessage));
    }

    /**
     * head_type and fields use the values or defaults set in onCreate; userType is passed as the
     * last argument.
     */
    public final void findAccountPwd(final String password, final String code) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), resetPwdCallback);
        request.buildAndRequest("CommonAccount.findAccountPwd", new HashMap<String, String>() {
            {
                put("account", emailAccountFlag ? null : verifyEmail);
                put("emailcode", code);
                put("findWay", "8");
                // The new password is hashed here rather than encoded with the session token as in
                // the weak-password check.
                put("newpwd", PasswordHasher.hash(password));
                put("autoLogin", autoLogin);
                put("head_type", headIconSize);
                put("fields", userInfoFields);
            }
        }, new HashMap<String, String>() {
            {
                put("Q", question);
                put("T", answer);
            }
        }, null, null, userType);
    }

    /**
     * If the callback returns true it has handled the login and the activity stays open; otherwise
     * the activity finishes with the token.
     */
    public final void handleLoginResult(TokenInfo info) {
        if (info == null) {
            return;
        }
        if (callbackListener != null && callbackListener.onLoginSuccess(activity, info)) {
            return;
        }
        activity.finishWithResult(info);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request 241 with result 1 is forwarded; the activity finishes with the same code
        // and data after 200 ms, posted on a Handler for the calling thread's looper.
        if (requestCode == 241 && resultCode == 1) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finishWithResultCode(resultCode, data);
                }
            }, 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed cast leaves callbackListener null, but the bundle itself must be non-null since
        // the later reads are outside the try.
        try {
            callbackListener = (AccountCallback) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        verifyEmail = savedInstanceState.getString("qihoo_account_verify_email");
        question = savedInstanceState.getString("qihoo_account_q");
        answer = savedInstanceState.getString("qihoo_account_t");
        savedInstanceState.getString("qihoo_account_qid");
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        // e.g. a bundle without user_head_icon_size gives "s".
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        view.showMaskEmail(verifyEmail);
    }

    @Override
    public void clearViews() {
        // Both dialogs are released before the shared state is cleared and the base class tears
        // down the views.
        DialogUtil.release(captchaTask);
        DialogUtil.release(checkPwdTask);
        AccountStateCleaner.clear();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on each resume: verify sends the code, reset starts
        // verifyWeakPwd, and the title goes back.
        view.setVerifyCallback(new Action10() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });
        view.setResetCallback(new Action10() {
            @Override
            public void call() {
                verifyWeakPwd();
            }
        });
        view.setTitleListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(android.view.View v) {
                activity.goBack();
            }
        });
    }
}
