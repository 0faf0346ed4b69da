/*
 * Drives a password reset by phone number, from requesting a verification code to submitting a new
 * password. onCreate fills in the country, phone number, captcha values and an existing verify
 * token from the arguments, and onResume wires the view's two buttons. The send button may first
 * offer SMS or voice, then checks the account and asks the server to send a code; server failures
 * can open a captcha screen. The reset button validates the code and the new password, rejects
 * weak passwords, and submits a hashed password; success builds token info and finishes the
 * activity. The shared flags requesting and smsSending block duplicate requests until a callback
 * or a loader timeout clears them.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.base.common.util.PasswordHasher;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;
import account.api.ParamRequest;
import account.api.SmsCodeRequest;
import account.api.WeakPwdChecker;
import app.net.callback.DataCallback;
import app.net.callback.FailureCallback;
import app.net.callback.FullCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.net.request.response.UserInfoResponse;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import sdk.account.core.ui.base.util.EmailValidator;
import sdk.account.core.ui.base.util.EmailCodeValidator;
import sdk.account.core.ui.base.util.PasswordValidator;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import sdk.account.core.ui.base.util.KeyboardUtils;
import sdk.account.core.ui.base.util.RequestManager;
import sdk.account.core.ui.base.util.SmsReceiverHandle;
import sdk.account.core.ui.base.util.ErrorDialogManager;
import sdk.account.core.ui.base.util.ErrorMessages;
import sdk.account.core.ui.base.util.DialogUtil;
import sdk.account.core.ui.base.util.CountryCodeResolver;
import sdk.account.core.ui.base.util.MaskUtils;
import lib.accounts.ui.base.core.view.FooterViewActions;
import d.k.a.f.q.r.cache.StringStore;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdPresenter extends BasePresenter<FooterViewActions> {
    /**
     * Set in onCreate from country.getCountryCode() and put in front of phoneNumber to form the
     * full account for the submit and the saved login; the value "+86" also chooses which tag
     * AltStringStore saves.
     */
    private String countryCode;
    private Country country;
    /**
     * Read from "key.sms.mobile" in onCreate, defaulting to an empty string, and never changed
     * here; each send validates it again against the country pattern.
     */
    private String phoneNumber;
    /**
     * Saves the phone and country pair only after a reset succeeds.
     */
    private CountryPrefStore sessionTracker;
    /**
     * Read only in onCreate, as the fallback country code when the arguments carry no country.
     */
    private StringStore countryStore;
    /**
     * Optional; when it is null or its onLoginSuccess returns false, the activity finishes with
     * the token info instead.
     */
    private AccountCallback callbackListener;
    /**
     * Blocks sendVerifyCode while a code request is in flight; every captchaCallback branch, a
     * checkAccount error and the loader timeout clear it.
     */
    private boolean requesting = false;
    private String autoLogin = "1";
    /**
     * Passed as the last argument of buildAndRequest in submitNewPassword.
     */
    private String headType = "user";
    /**
     * Blocks sendSmsCode while a reset is in flight; smsSubmitCallback, a weak-password failure
     * and the loader timeout clear it.
     */
    private boolean smsSending = false;
    /**
     * Built on first use in verifyCaptcha and reused for every later send.
     */
    private SmsCodeRequest captchaClient;
    /**
     * The captcha values from the arguments are sent only while verifyToken is null.
     */
    private String captchaUc;
    private String captchaSc;
    /**
     * Despite its name, this loader is shown for SMS sends as well as voice sends.
     */
    private TimeoutDialog voiceLoader;
    private TimeoutDialog smsLoader;
    /**
     * Starts from "key.sms.vt" and is replaced by the extraInfo of each successful send; once set,
     * later sends use it instead of the captcha values.
     */
    private String verifyToken = null;
    /**
     * Decides whether the send button first offers the SMS or voice choice, and is also passed to
     * the code validator.
     */
    private boolean voiceEnabled = false;
    /**
     * Mode of the last send that went ahead; it picks the success toast and the voice flag given
     * to the captcha client and the captcha screen.
     */
    private boolean useVoice = false;
    private SmsReceiverHandle dataWatcher;
    private Bundle arguments;
    /**
     * Clears requesting when the loader times out, so the user can send again even if no server
     * callback ever arrives.
     */
    private final TimeoutDialog.DismissListener voiceDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            requesting = false;
            dialog.dismiss();
        }
    };
    /**
     * Same role for the reset loader: a timeout dismisses it and clears smsSending.
     */
    private final TimeoutDialog.DismissListener smsDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            smsSending = false;
        }
    };
    /**
     * Defaults to "s" in onCreate when the argument is empty; sent as head_type with the reset.
     */
    private String headIconSize;
    /**
     * Defaults in onCreate to a fixed comma-separated field list; sent as fields with the reset.
     */
    private String userInfoFields;
    /**
     * Receives the outcome of a code send; each branch first clears requesting and hides the
     * loader, so the send button works again whatever happens.
     */
    private final FullCallback captchaCallback = new FullCallback() {
        @Override
        public void onError(int type, int errorCode, String message) {
            requesting = false;
            hideVoiceLoading();
            // Errors that ErrorMessages does not count as recoverable also open the captcha
            // screen; recoverable ones only show the message.
            if (!ErrorMessages.isRecoverable(errorCode)) {
                showCaptchaVerify(country, phoneNumber);
            }
            ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, errorCode, message));
        }

        @Override
        public void onSuccess() {
            requesting = false;
            hideVoiceLoading();
            // A plain success without user info is handled as a captcha demand: the captcha screen
            // opens together with the captcha error text.
            showCaptchaVerify(country, phoneNumber);
            ErrorDialogManager.getInstance().showErrorDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onCancel() {
            requesting = false;
            hideVoiceLoading();
            showCaptchaVerify(country, phoneNumber);
        }

        // This branch means a code was sent; it is the only one that updates verifyToken.
        @Override
        public void onUserInfo(ExtendedResponse userInfo) {
            requesting = false;
            hideVoiceLoading();
            if (useVoice) {
                ErrorDialogManager.getInstance().showErrorDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().showErrorDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            }
            verifyToken = userInfo.extraInfo;
            // Rebinding the receiver lets an incoming code fill the field automatically, and it
            // also clears the view's inputs.
            bindWatcher();
        }
    };
    private final DataCallback smsSubmitCallback = new DataCallback() {
        @Override
        public void onDataReceived(DataResponse response) {
            smsSending = false;
            hideSmsLoading();
            onSmsCodeSuccess(response);
            SdkFacade.getInstance().postWithSrc("mobileRePwdSms_submitSuccess_jk");
        }
        @Override
        public void onDataReceivedWithCode(int type, int status, String message, DataResponse response) {
            smsSending = false;
            hideSmsLoading();
            onSmsCodeError(type, status, message);
            // The status, type and message are joined into one "error" value; for example, status
            // 1105, type 2 and message "x" give "onSmsCodeError :
            // errorcode=1105,errorType=2,errorMsg=x".
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("error", "onSmsCodeError : errorcode=" + status + ",errorType=" + type + ",errorMsg=" + message);
            SdkFacade.getInstance().postWithParams("mobileRePwdSms_submitFail_jk",map);
        }
    };
    /**
     * Checks the account before any code is sent; on success the same full account goes on to
     * verifyCaptcha, and on failure the loader closes and requesting is cleared.
     */
    private void checkAccount(final String account) {
        new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse dataResponse) {
                verifyCaptcha(account);
            }
            @Override
            public void onDataReceivedWithCode(int errno, int subCode, String message, DataResponse dataResponse) {
                requesting = false;
                hideVoiceLoading();
                // the account must be handled on a web page given by the server
                if (subCode == 1040503) {
                    // The cast holds because the parse callback passed to execute below turns
                    // every response into an ErrorResponse.
                    ErrorDetail errorDetail = ((ErrorResponse) dataResponse).errDetail;
                    // Writes into the bundle kept from onCreate, so the title and url stay in the
                    // presenter's arguments after the navigation.
                    arguments.putString("title", ErrorDetail.getTitle(errorDetail));
                    arguments.putString("url", ErrorDetail.getJumpTo(errorDetail));
                    navigateDefault("qihoo_account_web_view", arguments);
                    return;
                }
                showError(errno, subCode, message);
            }

        }).execute("UserIntf.checkAccount", new HashMap<String, String>() {
            {
                // Surrounding whitespace is trimmed here only; verifyCaptcha gets the account
                // untrimmed.
                put("account", account.trim());
            }
        }, null, null, new ParamRequest.ParamCallback() {
            // Supplies the parser that attaches errdetail to the response.
            @Override
            public DataResponse parse(String responseText) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.parse(responseText);
                return errorResponse;
            }
        });
    }

    private void hideSmsLoading() {
        DialogUtil.dismiss(activity, smsLoader);
    }

    private void hideVoiceLoading() {
        DialogUtil.dismiss(activity, voiceLoader);
    }

    private void sendVerifyCode(boolean voiceMode) {
        KeyboardUtils.hideKeyboard(activity);
        // Gives up without showing a loader if a send is pending, no country is known or the phone
        // fails validation.
        if (requesting || country == null || !EmailValidator.validatePhone(activity, phoneNumber, countryCode, country.getPattern())) {
            return;
        }
        // Stored only for a send that goes ahead, so a send still in flight keeps its own toast
        // and captcha screen.
        useVoice = voiceMode;
        requesting = true;
        // The loader's timeout runs voiceDialogListener, which clears requesting if no callback
        // does it first.
        voiceLoader = RequestManager.getInstance().showTimeoutDialog(activity, 5, voiceDialogListener);
        // This matches the countryCode + phoneNumber used on submit, since onCreate sets
        // countryCode from country.getCountryCode(). For example, "+86" and "12345678" give
        // "+8612345678".
        checkAccount(country.getCountryCode() + phoneNumber);
    }

    private void sendSmsCode() {
        KeyboardUtils.hideKeyboard(activity);
        // Needs an attached view, no reset already in flight and a valid phone before it reads any
        // input.
        if (view == null || smsSending || country == null || 
            !EmailValidator.validatePhone(activity, phoneNumber, countryCode, country.getPattern())) return;
            
        final String smsCode = view.getSmsCode();
        if (!EmailCodeValidator.validateCode(activity, smsCode, voiceEnabled)) {
            return;
        }
        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.checkPassword(activity, newPassword)) {
            return;
        }
        // The flag and the loader are set only after every local check passes, so a failed check
        // leaves nothing to dismiss.
        smsSending = true;
        smsLoader = RequestManager.getInstance().showTimeoutDialog(activity, 5, smsDialogListener);
        // The weak-password check gets the bare phoneNumber, without the country code prefix.
        new WeakPwdChecker(activity, AppConfig.getInstance(), new FailureCallback() {
            @Override
            public void onFailure(int type, int status, String message) {
                smsSending = false;
                hideSmsLoading();
                ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, status, message));
            }
            @Override
            public void onSuccess() {
                // smsSending stays true on this path until smsSubmitCallback or the loader timeout
                // clears it.
                submitNewPassword(newPassword, smsCode);
            }
        }).checkWeakPwd(phoneNumber, newPassword);
    }

    /**
     * Sends the reset with the full account and the password hashed by PasswordHasher;
     * smsSubmitCallback handles the reply.
     */
    private void submitNewPassword(final String newPassword, final String smsCode) {
        new ParamRequest(activity, AppConfig.getInstance(), smsSubmitCallback)
                .buildAndRequest("CommonAccount.findAccountPwd", new HashMap<String, String>() {
                    {
                        put("account", countryCode + phoneNumber);
                        put("smscode", smsCode);
                        put("newpwd", PasswordHasher.hash(newPassword));
                        put("autoLogin", autoLogin);
                        put("head_type", headIconSize);
                        put("fields", userInfoFields);
                    }
                }, null, null, null, headType);
    }

    private TokenInfo buildUserInfo(String fullPhone, DataResponse response) {
        // A response without JSON sends the activity back and returns null, which
        // handleLoginResult then ignores.
        if (response.getJson() == null) {
            activity.goBack();
            return null;
        }

        UserInfoResponse infoResponse = new UserInfoResponse("user");
        infoResponse.parse(response.getRawJson());
        infoResponse.ensureCredentials(response.getMap());
        // The token info is keyed by the normalized full phone, such as one built from "+86" and
        // the number.
        return infoResponse.toTokenInfo(MaskUtils.normalizeAccount(fullPhone));
    }

    private void onSmsCodeError(int type, int status, String message) {
        ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, status, message));
    }

    private void onSmsCodeSuccess(DataResponse response) {
        String fullPhone = countryCode + phoneNumber;
        TokenInfo tokenInfo = buildUserInfo(fullPhone, response);
        handleLoginResult(tokenInfo);
    }

    private void handleLoginResult(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            return;
        }

        // Saves one login-type tag for the "+86" country code and a different tag for every other
        // code.
        if ("+86".equals(countryCode)) {
            new AltStringStore(activity).save("default_360");
        } else {
            new AltStringStore(activity).save("PhonePwd");
        }

        if (sessionTracker != null) {
            sessionTracker.save(new PhoneCountry(phoneNumber, country));
        }

        // A listener that returns true takes over completion; in every other case the activity
        // finishes with the token info.
        if (callbackListener == null || !callbackListener.onLoginSuccess(activity, tokenInfo)) {
            activity.finishWithResult(tokenInfo);
        }
    }

    private void showError(int type, int errorCode, String message) {
        String errorMessage;
        // For codes 1660 and 1105 the server text is replaced by the local valid-phone message;
        // other codes keep the server message, and the type and code still go to ErrorMessages.
        if (errorCode == 1660 || errorCode == 1105) {
            errorMessage = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_findpwd_valid_phone);
        } else {
            errorMessage = message;
        }
        ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, errorCode, errorMessage));
    }

    private void verifyCaptcha(String account) {
        if (captchaClient == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setSmsScene("1");
            builder.setCondition("1");
            builder.setListener(captchaCallback);
            captchaClient = builder.build();
        }

        // The voice flag is set on every call because the reused client may have been built during
        // a send in the other mode.
        captchaClient.setVoice(useVoice);
        if (verifyToken != null) {
            captchaClient.sendSmsWithVerifyType(account, verifyToken);
        } else {
            captchaClient.sendSmsWithCaptcha(account, captchaSc, captchaUc);
        }
    }

    private void showSmsVoiceDialog() {
        DialogFactory.getInstance().showDialog(activity, ResourceUtils.getString(activity, 
                AccountStrings.qihoo_accounts_dialog_sms_voice_title), 
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_content), new DialogClickListener() {
            @Override 
            public void onClick(Dialog dialog, int which) {
                // Button index 0 sends by SMS at once, and index 1 opens a second dialog to
                // confirm a voice send.
                if (which == 0) {
                    dialog.dismiss();
                    sendVerifyCode(false);
                } else if (which == 1) {
                    dialog.dismiss();
                    showVoiceConfirmDialog();
                }
            }
        }, 
        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_right), 
        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    private void showVoiceConfirmDialog() {
        DialogFactory.getInstance().showDialog(activity, ResourceUtils.getString(activity, 
                AccountStrings.qihoo_accounts_dialog_voice_title), 
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_content), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                // Only index 0 starts a voice send; index 1 just closes the dialog.
                if (which == 0) {
                    dialog.dismiss();
                    sendVerifyCode(true);
                } else if (which == 1) {
                    dialog.dismiss();
                }
            }
        }, 
        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_right), 
        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_left));
    }

    private void showCaptchaVerify(Country country, String phone) {
        // Uses the presenter's current country and phone and adds the source flag, the voice flag
        // and the find-password verify mode.
        Bundle bundle = CaptchaVerifyPresenter.buildLoginArgs(FromTag.FINDPWD, country, phone);
        bundle.putBoolean("key.source.verify", true);
        bundle.putBoolean("key.need.voice", useVoice);
        bundle.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASSMS.name());
        view.showCaptchaVerify(bundle);
    }

    private void bindWatcher() {
        // The old receiver is unregistered first, so at most one registered receiver belongs to
        // this presenter at a time.
        AccountStateCleaner.unregisterReceiver(activity, dataWatcher);
        dataWatcher = AccountStateCleaner.registerReceiver(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String smsCode) {
                // The view may be detached by the time a code arrives, so the code is dropped
                // then.
                if (view != null) {
                    view.setSmsCode(smsCode);
                }
            }
        });
        view.clearInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 241 rebinds the receiver and clears the inputs, whatever the
        // result code is.
        if (requestCode == 241) {
            bindWatcher();
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        this.arguments = args;
        try {
            // A missing or wrongly typed listener argument leaves callbackListener null rather
            // than failing the screen.
            this.callbackListener = (AccountCallback)args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception ext) {
            this.callbackListener = null;
        }
        this.headIconSize = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty((CharSequence)this.headIconSize)) {
            this.headIconSize = "s";
        }
        this.userInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty((CharSequence)this.userInfoFields)) {
            this.userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        this.sessionTracker = new CountryPrefStore(this.activity);
        this.countryStore = new StringStore(this.activity);
        this.phoneNumber = args.getString("key.sms.mobile", "");
        // The country comes from the arguments first, then from a stored code, then from the
        // resolved default.
        if (args.getParcelable("key.sms.country") != null) {
            this.country = (Country)args.getParcelable("key.sms.country");
            this.countryCode = this.country.getCountryCode();
        } else {
            if (!TextUtils.isEmpty((CharSequence)this.countryStore.load())) {
                // A stored code gets empty name fields and a generic pattern that allows 5 to 15
                // digits after optional whitespace.
                this.country = new Country("", this.countryStore.load(), "\\s*[0-9]{5,15}", "");
                this.countryCode = this.country.getCountryCode();
            } else {
                this.country = CountryCodeResolver.resolveDefault(this.activity);
                this.countryCode = this.country.getCountryCode();
            }
        }
        this.captchaUc = args.getString("key.sms.captcha_uc");
        this.captchaSc = args.getString("key.sms.captcha_sc");
        this.verifyToken = args.getString("key.sms.vt");
        this.voiceEnabled = args.getBoolean("qihoo_account_voice_code_enable", false);
        this.bindWatcher();
    }

    @Override
    public void clearViews() {
        // Cancels both loaders and unregisters the receiver before the base class clears the view.
        DialogUtil.cancelLoader(this.voiceLoader);
        DialogUtil.cancelLoader(this.smsLoader);
        AccountStateCleaner.unregisterReceiver(this.activity, this.dataWatcher);
        AccountStateCleaner.clearAll();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button actions are set again on every resume.
        view.setNextAction(new Action10() {
            @Override
            public void call() {
                if (voiceEnabled) {
                    showSmsVoiceDialog();
                } else {
                    sendVerifyCode(false);
                }
                // The click event is posted whether or not a send actually begins.
                SdkFacade.getInstance().postWithSrc("mobileRePwdSms_sendCode_button");
            }
        });
        view.setResetClickAction(new Action10() {
            @Override
            public void call() {
                sendSmsCode();
                // Posted after sendSmsCode whatever its checks decided.
                SdkFacade.getInstance().postWithSrc("emailRePwdSms_submit_button");
            }
        });
    }

    /**
     * Holds the title and target address that the server returns for an account that must be
     * handled on a web page.
     */
    public static class ErrorDetail {
        public String title;
        public String jumpTo;

        /**
         * The static getters read the given instance's fields.
         */
        public static String getJumpTo(ErrorDetail errorDetail) {
            return errorDetail.jumpTo;
        }

        public static String getTitle(ErrorDetail errorDetail) {
            return errorDetail.title;
        }

        public void parseFrom(JSONObject json) {
            // A null object leaves both fields null; a missing key gives an empty string through
            // optString.
            if (json != null) {
                this.jumpTo = json.optString("jump_to");
                this.title = json.optString("title");
            }
        }
    }

    /**
     * An inner class, so each instance needs this presenter; checkAccount's parse callback creates
     * one for every response.
     */
    public class ErrorResponse extends DataResponse {
        public ErrorDetail errDetail;

        @Override
        public void parseJson(JSONObject json) {
            super.parseJson(json);
            this.errDetail = new ErrorDetail();
            // Reads the "errdetail" object next to the standard fields parsed by the base class.
            this.errDetail.parseFrom(json.optJSONObject("errdetail"));
        }
    }
}
