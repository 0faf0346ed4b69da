/*
 * Runs a screen that resets an account password by checking a code sent over SMS or voice call.
 * onCreate reads auth values, a phone number and profile options from the bundle, and onResume
 * connects the view's buttons to this class. To send a code, sendVerifyCode validates the captcha
 * and account, sets sendingCode and shows a timeout dialog, then sendSmsCode sends through a
 * reused SmsCodeRequest whose captchaCallback clears that state. To reset, checkWeakPwdAndSubmit
 * validates the input and calls checkWeakPwd, then submitNewPassword calls findAccountPwd. Its
 * response becomes a TokenInfo that goes to the callback listener or to the activity result.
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

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo360.accounts.ui.base.model.Country;

import app.net.request.AppConfig;
import app.net.request.UserSession;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.net.request.response.UserInfoResponse;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import app.net.callback.AuthListener;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import account.api.CaptchaRequester;
import account.api.ParamRequest;
import sdk.account.base.common.util.PasswordEncoder;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.SmsCodeRequest;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import sdk.account.core.ui.base.util.WebArgs;
import lib.accounts.ui.base.core.view.AccountViewActions;

import java.util.HashMap;

public class ModifyPwdPresenter extends BasePresenter<AccountViewActions> {

    /**
     * Set when a send starts and cleared by every captchaCallback branch, by the dialog timeout or
     * by a failed account check; sendVerifyCode returns early while it is set, so repeated taps
     * send only once.
     */
    public boolean sendingCode = false;
    public TimeoutDialog sendCodeDialog;
    /**
     * Non-null means a captcha is on screen. Only showCaptchaImage sets it, after a successful
     * decode, and onUserInfo clears it. Every path reads and validates captcha text only when this
     * is set.
     */
    public RawResponse captchaImage = null;
    /**
     * Guards requestCaptcha against overlapping fetches; both sendCodeCallback branches clear it.
     */
    public boolean loading = false;
    /**
     * Sent as the "autoLogin" parameter of the reset request.
     */
    public String autoLogin = "1";
    /**
     * Passed as the last argument of buildAndRequest in submitNewPassword.
     */
    public String accountType = "user";
    public TimeoutDialog weakPwdDialog;
    /**
     * Stays true across both reset requests, weak check and reset, until a callback error path,
     * resetPwdCallback or the dialog timeout clears it.
     */
    public boolean checkingWeakPwd = false;
    /**
     * Default account regex: optional whitespace, then 5 to 15 digits. For example "0123456789"
     * has 10 digits and fits, while "1234" has only 4 and does not. A country picked in
     * onActivityResult replaces it.
     */
    public String accountPattern = "\\s*[0-9]{5,15}";

    /**
     * extraInfo from the last successful send; when non-null, sendSmsCode uses the overload that
     * takes it instead of the captcha values.
     */
    public String accountOverride = null;

    /**
     * Built on the first send and reused, so later sends only change its voice flag.
     */
    public SmsCodeRequest codeSender;

    /**
     * Read from the bundle. Combined with sendAllowed being false, it makes the send button ask
     * whether to use SMS or voice.
     */
    public boolean voiceCodeEnable = false;
    public boolean useVoiceCode = false;
    /**
     * Starts true and becomes false after the first successful send; this class never sets it
     * back.
     */
    public boolean sendAllowed = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Any failure to read or cast the listener leaves it null, so handleError then falls
            // back to finishing the activity with the token.
            this.callbackListener = (AccountCallback) bundle
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            this.callbackListener = null;
        }
        this.phoneNumber = bundle
                .getString("default_phone_number");
        this.authQ = bundle.getString("qihoo_account_q");
        this.authT = bundle.getString("qihoo_account_t");
        this.qihooQid = bundle.getString("qihoo_account_qid");
        this.headIconSize = bundle
                .getString("user_head_icon_size");
        // Head icon size defaults to "s" when the bundle has none or an empty value.
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        this.userInfoFields = bundle
                .getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            // Field list requested with the reset when the bundle does not supply one.
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        view.setMobileText(phoneNumber);
        this.voiceCodeEnable = bundle.getBoolean(
                "qihoo_account_voice_code_enable",
                false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 241 is the request code of the web page opened by openChangePwdPage; a result of 1
        // finishes this activity with that same code and data after a 200 ms delay.
        if (requestCode == 241
                && resultCode == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finishWithResultCode(resultCode, data);
                }
            }, 200);
        }

        // 17 is the request code used for the country picker. The chosen country's pattern
        // replaces accountPattern, so later validation follows that country.
        if (requestCode == 17
                && resultCode == Activity.RESULT_OK) {
            // Assumes data is present whenever the picker returns RESULT_OK.
            Country country = data
                    .getParcelableExtra("data");
            view.setPhoneText(country.getCountryCode(), country.getCountryName());
            accountPattern = country.getPattern();
        }
    }

    @Override
    public void clearViews() {
        // Closes both dialogs and stops SMS auto-fill before the base class clears the views.
        DialogUtil.closeDialog(sendCodeDialog);
        DialogUtil.closeDialog(weakPwdDialog);
        AccountStateCleaner.unregisterSmsReceiver(activity, smsReceiver);
        AccountStateCleaner.clearAccountState();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before any code has been sent, or when voice is disabled, this sends an SMS directly;
        // once sendAllowed is false and voice is enabled, it offers the SMS or voice choice
        // instead.
        view.setActionCallback(new Action10() {
            @Override
            public void call() {
                if (voiceCodeEnable && !sendAllowed) {
                    showSmsVoiceChoice();
                } else {
                    sendVerifyCode(false);
                }
            }
        });
        view.setResetCallback(new Action10() {
            @Override
            public void call() {
                checkWeakPwdAndSubmit();
            }
        });
        view.setBackCallback(new Action10() {
            @Override
            public void call() {
                openChangePwdPage();
            }
        });
        view.setTitleBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        view.setPhoneCallback(new Action10() {
            @Override
            public void call() {
                // Request code 17 routes the picked country back into onActivityResult.
                navigate("qihoo_account_select_country",
                        null, 17);
            }
        });
    }

    // 处理登录成功的数据
    public final void handleError(TokenInfo info) {
        // Delivers the TokenInfo produced by buildUserInfo. A null value, which buildUserInfo
        // returns after going back, stops here. A listener that returns true from onLoginSuccess
        // consumes the result; otherwise the activity finishes with it.
        if (null == info) {
            return;
        }
        if (null != callbackListener) {
            if (callbackListener.onLoginSuccess(activity, info)) {
                return;
            }
        }
        activity.finishWithResult(info);
    }

    public final void sendVerifyCode(final boolean voice) {
        // Order matters: the keyboard is hidden, then the view and sendingCode guards run. The
        // voice flag is stored before sending because sendSmsCode and onUserInfo both read it.
        KeyboardUtils.hideKeyboard(activity);

        if (null == view) {
            return;
        }
        if (sendingCode) {
            return;
        }
        this.useVoiceCode = voice;
        // Validate the captcha
        String captcha = "";
        // A failed captcha check returns before sendingCode is set, so there is nothing to undo.
        if (null != captchaImage) {
            captcha = view.getCaptchaText();
        }
        if (null != captchaImage
                && !EmailCodeValidator.validate(activity, captcha)) {
            return;
        }

        // Check the account info
        sendingCode = true;
        // The dialog appears before the account check, so a failed check below must clear
        // sendingCode and dismiss the dialog itself.
        sendCodeDialog = RequestManager.getInstance().showTimeoutDialog(activity,
                5,
                captchaDialogListener);
        if (!view.hasDefaultPhone()) {
            // Country code and input are joined with no separator; for example "+1" and "5550100"
            // give "+15550100". This value is later sent as the account.
            phoneNumber = view.getCountryCode() + view.getPhoneInput();
            if (!EmailValidator.validateAccount(activity, view.getPhoneInput(),
                    view.getCountryCode(), accountPattern)) {
                sendingCode = false;
                dismissSendCodeDialog();
                return;
            }
        }
        // sendSmsCode reads and validates the captcha again before sending.
        sendSmsCode();
    }

    public final void checkWeakPwdAndSubmit() {
        KeyboardUtils.hideKeyboard(activity);
        if (null == view) {
            return;
        }
        if (checkingWeakPwd) {
            return;
        }
        // The captcha is checked only when the view shows it and an image has been decoded.
        if (view.isCaptchaVisible()) {
            // Validate the captcha
            String captcha = "";
            if (null != captchaImage) {
                captcha = view.getCaptchaText();
            }
            if (null != captchaImage
                    && !EmailCodeValidator.validate(activity, captcha)) {
                return;
            }
        }
        final String smsCode = view.getActionText();
        // Passes voiceCodeEnable so the code rule can depend on whether voice codes are possible.
        if (!EmailCodeValidator.validateCode(activity, smsCode, voiceCodeEnable)) {
            return;
        }
        String newPassword = view.getPwdText();
        if (!PasswordValidator.validate(activity, newPassword)) {
            return;
        }
        // The flag, dialog and disabled button are set before any request; the error path below
        // and resetPwdCallback undo all three.
        checkingWeakPwd = true;
        weakPwdDialog = RequestManager.getInstance().showTimeoutDialog(activity,
                5,
                weakPwdDialogListener);
        view.setResetEnabled(Boolean.FALSE);

        // A stored token is needed to encode the password for the weak check; the reset request
        // sends a PasswordHasher hash instead.
        final UserSession userSession = new UserSession();
        userSession.loadToken(activity);

        final String newPwd = newPassword;

        // A clean weak check chains straight into the reset and keeps the flag and dialog up;
        // resetPwdCallback releases them.
        new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse resp) {
                submitNewPassword(newPwd, smsCode);
            }

            @Override
            public void onDataReceivedWithCode(int statusCode, int errno,
                                               String errMsg, DataResponse resp) {
                // A weak or rejected password undoes all the state set above and shows the
                // server's message.
                checkingWeakPwd = false;
                dismissWeakPwdDialog();
                ErrorDialogManager.getInstance().show(
                        activity,
                        ErrorMessages.getMessage(activity, statusCode, errno,
                                errMsg));
                view.setResetEnabled(Boolean.TRUE);
            }
        }).request("CommonAccount.checkWeakPwd",
                new HashMap<String, String>() {
                    {
                        put("pwd",
                                PasswordEncoder.encode(newPwd, userSession
                                        .getToken()));
                    }
                }, new HashMap<String, String>() {
                    {
                        // Auth values Q and T go in the second map of every request this class
                        // makes.
                        put("Q", authQ);
                        put("T", authT);
                    }
                });
    }

    /**
     * The anonymous map reads the view when it is built. "account" is added only when the view has
     * no default phone, using the phoneNumber built in sendVerifyCode.
     */
    public final void submitNewPassword(final String newPassword, final String smsCode) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(),
                resetPwdCallback);
        request.buildAndRequest("CommonAccount.findAccountPwd",
                new HashMap<String, String>() {
                    {
                        put("smscode", smsCode);
                        put("newpwd", PasswordHasher.hash(newPassword));
                        put("autoLogin", autoLogin);
                        put("head_type",
                                headIconSize);
                        put("fields",
                                userInfoFields);
                        if (!view.hasDefaultPhone()) {
                            put("account", phoneNumber);
                        }
                    }
                }, new HashMap<String, String>() {
                    {
                        put("Q", authQ);
                        put("T", authT);
                    }
                }, null, null, accountType);
    }

    public final void sendSmsCode() {
        // captchaSc carries the stored captcha response's contentType, but only when captcha text
        // was entered; otherwise both values stay empty strings.
        String captcha = "";
        if (null != captchaImage) {
            captcha = view.getCaptchaText();
        }
        String captchaSc = "";
        if (null != captchaImage && !TextUtils.isEmpty(captcha)) {
            captchaSc = captchaImage.contentType;
        }
        if (null != captchaImage
                && !EmailCodeValidator.validate(activity, captcha)) {
            return;
        }
        if (null == codeSender) {
            // Scene "10" and captchaCallback are fixed once here for all later sends.
            SmsCodeRequest.Builder builder = new SmsCodeRequest.Builder(
                    activity);
            builder.setClient(AppConfig.getInstance());
            builder.setSmsScene("10");
            builder.setCallback(captchaCallback);
            codeSender = builder.build();
        }
        codeSender.setUseVoice(useVoiceCode);
        // After a successful send, the returned override is used in place of captcha values. In
        // both branches the typed phone number is passed only when the view has no default phone,
        // otherwise null.
        if (null != accountOverride) {
            if (!view.hasDefaultPhone()) {
                codeSender.sendSmsCode(authQ, authT, accountOverride, phoneNumber);
            } else {
                codeSender.sendSmsCode(authQ, authT, accountOverride, null);
            }
        } else {
            if (!view.hasDefaultPhone()) {
                codeSender.sendSmsCodeWithType(authQ, authT, captchaSc, captcha, phoneNumber);
            } else {
                codeSender.sendSmsCodeWithType(authQ, authT, captchaSc, captcha, null);
            }
        }
    }

    /**
     * Button index 0 sends an SMS code and 1 opens the voice confirmation; other indexes do
     * nothing and leave the dialog open.
     */
    public final void showSmsVoiceChoice() {
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_title),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_content), new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                sendVerifyCode(false);
                                break;
                            case 1:
                                dialog.dismiss();
                                showVoiceCodeDialog();
                                break;
                            default:
                                break;
                        }
                    }
                }, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * Index 0 sends a voice code and 1 only closes the dialog.
     */
    public final void showVoiceCodeDialog() {
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_title),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_content), new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                sendVerifyCode(true);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_left));
    }

    /**
     * Opens the password change web page with the auth values and qid. Request code 241 brings its
     * result back to onActivityResult.
     */
    public final void openChangePwdPage() {
        Bundle bundle = WebArgs
                .create(ResourceUtils
                                .getString(activity,
                                        AccountStrings.qihoo_accounts_webview_chpwd),
                        "https://accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
        bundle.putString("Q", authQ);
        bundle.putString("T", authT);
        bundle.putString("qid", qihooQid);
        openWebView(bundle, 241);
    }

    public final void showSmsInput() {
        // The old receiver is removed first so repeated sends do not stack receivers. A received
        // code fills the input only while the view is still attached.
        AccountStateCleaner.unregisterSmsReceiver(activity, smsReceiver);
        smsReceiver = AccountStateCleaner.registerSmsReceiver(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String code) {
                if (view != null) {
                    view.setActionText(code);
                }
            }
        });
        view.cancelCountdown();
    }

    /**
     * The response is stored only once the image is shown, so a failed decode does not make later
     * code treat a captcha as shown. decodeByteArray returns null for bad data, setDensity then
     * throws, and the catch below leaves no image shown.
     */
    public final void showCaptchaImage(RawResponse response) {
        byte[] data = response.body;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Full resolution with ARGB_8888; high density fixes how the bitmap scales on screen.
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            view.setCaptcha(bitmap, new Action10() {
                @Override
                public void call() {
                    // Tapping the captcha fetches a new one; the tap is ignored while a fetch is
                    // loading.
                    requestCaptcha();
                }
            });
            captchaImage = response;
        } catch (Throwable tr) {
            // An undecodable captcha image is ignored
        }
    }

    /**
     * Uses fixed status 10002 and passes the given value as errno; sendCodeCallback passes its
     * status code here.
     */
    public final void showCaptchaError(int errno) {
        ErrorDialogManager.getInstance().show(
                activity,
                ErrorMessages.getMessage(activity,
                        10002,
                        errno,
                        ""));
    }

    /**
     * Missing JSON goes back and returns null, which handleError ignores. Otherwise it parses a
     * "user" response, fills credentials from the response map and builds a TokenInfo tagged with
     * phoneNumber.
     */
    public final TokenInfo buildUserInfo(DataResponse jsonResponse) {
        if (null == jsonResponse.getJson()) {
            activity.goBack();
            return null;
        }
        UserInfoResponse userInfo = new UserInfoResponse(
                "user");

        userInfo.parse(jsonResponse.getRawJson());
        userInfo.ensureCredentials(jsonResponse.getMap());
        return userInfo.toTokenInfo(phoneNumber);
    }

    public final void handleLoginResult(DataResponse simpleOut) {
        TokenInfo ti = buildUserInfo(simpleOut);
        handleError(ti);
    }

    public final void showErrorToast(int statusCode, int errno, String errMsg) {
        ErrorDialogManager.getInstance().show(
                activity,
                ErrorMessages.getMessage(activity, statusCode, errno,
                        errMsg));
    }

    /**
     * loading is set before the request so taps during a fetch are dropped until sendCodeCallback
     * answers.
     */
    public final void requestCaptcha() {
        if (loading) {
            return;
        }
        loading = true;
        CaptchaRequester client = new CaptchaRequester(activity,
                AppConfig.getInstance(), sendCodeCallback);
        client.requestCaptcha();
    }

    public String qihooQid;
    public String phoneNumber;
    public String authQ;
    public String authT;
    public String headIconSize;
    public String userInfoFields;
    public AccountCallback callbackListener;
    public SmsReceiverHandle smsReceiver;

    public final void dismissWeakPwdDialog() {
        DialogUtil.dismissDialog(activity, weakPwdDialog);
    }

    public final void dismissSendCodeDialog() {
        DialogUtil.dismissDialog(activity, sendCodeDialog);
    }

    /**
     * A timed-out send clears sendingCode so the user can retry, and the listener dismisses the
     * dialog itself.
     */
    public final TimeoutDialog.DismissListener captchaDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sendingCode = false;
            dialog.dismiss();
        }
    };

    /**
     * Every branch clears sendingCode and closes the send dialog. Branches other than onUserInfo
     * also fetch a fresh captcha; onError does so only when the errno is not fatal.
     */
    public final FullCallback captchaCallback = new FullCallback() {

        @Override
        public void onCancel() {
            sendingCode = false;
            dismissSendCodeDialog();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSuccess() {
            sendingCode = false;
            dismissSendCodeDialog();
            requestCaptcha();
            ErrorDialogManager.getInstance().show(
                    activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onError(int statusCode, int errno, String errMsg) {
            sendingCode = false;
            dismissSendCodeDialog();
            if (!ErrorMessages.isFatalCode(errno)) {
                requestCaptcha();
            }
            ErrorDialogManager.getInstance().show(
                    activity,
                    ErrorMessages.getMessage(activity, statusCode, errno,
                            errMsg));
        }

        @Override
        public void onUserInfo(ExtendedResponse response) {
            // A successful send turns later send taps into the SMS or voice choice and shows a
            // message that matches the channel used.
            sendAllowed = false;
            sendingCode = false;
            dismissSendCodeDialog();
            if (useVoiceCode) {
                ErrorDialogManager.getInstance().show(activity,
                        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().show(activity,
                        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            }

            // The stored override changes how sendSmsCode calls the sender. Clearing captchaImage
            // makes later sends and the reset skip captcha checks.
            accountOverride = response.extraInfo;
            captchaImage = null;
            showSmsInput();
        }

    };

    public final TimeoutDialog.DismissListener weakPwdDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            checkingWeakPwd = false;
        }
    };

    /**
     * Handles captcha image fetches: both branches clear loading, one showing the image and the
     * other an error.
     */
    public final AuthListener sendCodeCallback = new AuthListener() {

        @Override
        public void handleResponse(RawResponse response) {
            loading = false;
            showCaptchaImage(response);
        }

        @Override
        public void onStatusCode(int statusCode) {
            loading = false;
            showCaptchaError(statusCode);
        }

    };

    /**
     * Both branches clear the flag, close the dialog and enable the reset button again; success
     * continues through handleLoginResult.
     */
    public final DataCallback resetPwdCallback = new DataCallback() {

        @Override
        public void onDataReceived(DataResponse simpleOut) {
            checkingWeakPwd = false;
            dismissWeakPwdDialog();
            view.setResetEnabled(Boolean.TRUE);
            handleLoginResult(simpleOut);
        }

        @Override
        public void onDataReceivedWithCode(int statusCode, int errno,
                                           String errMsg, DataResponse simpleOut) {
            checkingWeakPwd = false;
            dismissWeakPwdDialog();
            view.setResetEnabled(Boolean.TRUE);
            showErrorToast(statusCode, errno, errMsg);
        }

    };

}
