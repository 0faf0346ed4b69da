/*
 * Drives a screen that attaches a mobile number to an account. It checks the number with the
 * server, sends an SMS or voice code, then submits that code and returns the resulting account to
 * the calling activity. onCreate reads the setup from the Bundle and onResume wires the view's
 * buttons. Sending a code runs sendSmsCode, then checkMobile, then requestSmsWithCaptcha; binding
 * runs bindMobile, then submitVerifyCode. The sending and binding flags, with their timeout
 * dialogs, block repeat taps until a callback or a timeout clears them, while lastMobile,
 * mobileChecked, captchaCode and captchaImage carry state between steps.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.SmsReceiverHandle;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;
import account.api.CaptchaRequester;
import account.api.ParamRequest;
import account.api.SmsCodeRequest;
import account.api.UserInfoRequest;
import app.net.callback.AuthListener;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.callback.StatusCallback;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.MobileBindCallback;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.PageViewActions;

import java.util.HashMap;

import org.json.JSONObject;

public class BindMobilePresenter extends BasePresenter<PageViewActions> {
    /**
     * The Bundle given to onCreate, kept so checkMobile can add the tips and the number to it and
     * pass it to the multi-bind page.
     */
    public Bundle savedState;

    /**
     * Read from the Bundle in onCreate and may be null, so onTokenInfo checks it before calling
     * onBind.
     */
    public MobileBindCallback bindCallback;
    /**
     * Holds "Q" and "T" only when both were non-empty in the Bundle; otherwise it stays null and
     * is passed as null to both server requests.
     */
    public HashMap<String, String> authTokens;
    /**
     * 是否支持海外号码
     **/
    public boolean supportOversea;

    /**
     * bindMobile overwrites this from the view, and onTokenInfo later joins it with phoneNumber to
     * build the masked id.
     */
    public String areaCode;
    public String phoneNumber;
    public StringStore countryDetector;

    /**
     * Built on the first send in requestSmsWithCaptcha and reused for every later send.
     */
    public SmsCodeRequest captchaManager;

    /**
     * True from sendSmsCode until a check or send callback, or the dialog timeout, clears it;
     * while it is true, sendSmsCode returns at once.
     */
    public boolean sending = false;
    public TimeoutDialog sendSmsTask;

    /**
     * Non-null only after a captcha image has been decoded and shown; while it is set, sends and
     * binds read and validate the typed captcha. A successful send clears it.
     */
    public RawResponse captchaImage = null;
    public boolean captchaLoading = false;

    /**
     * The extraInfo from the last successful send. While it is set, the next send for the same
     * number uses sendSmsWithVerifyType instead of a captcha; a new number, a cancel or onSuccess
     * clears it.
     */
    public String captchaCode = null;
    public SmsReceiverHandle smsReceiver;

    /**
     * Sent as the "force_bind" parameter: a fresh server check sets it to 0, and forceBindMobile
     * sets it to 2.
     */
    public int forceBind = 0;

    public TimeoutDialog bindTask;
    public Dialog dialog;
    public boolean binding = false;

    /**
     * Taken as a full match, it accepts optional leading whitespace followed by 5 to 15 digits, so
     * "12345" passes and "1234" fails. A country's own pattern replaces it in onCreate or after a
     * country is picked.
     */
    public String mobileRegex = "\\s*[0-9]{5,15}";

    /**
     * lastMobile and mobileChecked cache the last checked full number: if the same number is sent
     * again after its check passed, checkMobile skips the server call.
     */
    public String lastMobile = "";
    public boolean mobileChecked = false;

    /**
     * 是否支持语音验证码
     */
    public boolean voiceCodeEnabled = false;
    /**
     * Set on each sendSmsCode call and applied to the shared captchaManager before every send; it
     * also picks the success message.
     */
    public boolean useVoice = false;
    /**
     * Cleared by the first successful send; from then on the get-code button can offer the voice
     * option.
     */
    public boolean firstSend = true;


    /**
     * When set, the check request carries "multi_bind"="1".
     */
    public boolean supportMultiBind;

    public final void cancelSmsRequest() {
        DialogUtil.closeDialog(activity, sendSmsTask);
    }

    public final void cancelBindRequest() {
        DialogUtil.closeDialog(activity, bindTask);
    }

    /**
     * Runs when the SMS progress dialog times out; clearing sending lets the user tap again even
     * though no callback has arrived.
     */
    public final TimeoutDialog.DismissListener smsDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    /**
     * Handles the result of a code send. Every branch clears sending and closes the progress
     * dialog; they differ in whether a new captcha is fetched and whether captchaCode survives.
     */
    public final FullCallback smsCallback = new FullCallback() {
        @Override
        public void onCancel() {
            // Dropping captchaCode sends the next request through sendSmsWithCaptcha, so a fresh
            // captcha is fetched for it.
            sending = false;
            captchaCode = null;
            cancelSmsRequest();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_captcha_prompt));
            fetchCaptcha();
        }

        @Override
        public void onError(int type, int code, String message) {
            sending = false;
            cancelSmsRequest();
            // A new captcha is fetched unless the error code says the current one is still valid;
            // captchaCode is left unchanged on this path.
            if (!ErrorMessages.shouldKeepCaptcha(code)) {
                fetchCaptcha();
            }
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getMessage(activity, type, code, message));
        }

        @Override
        public void onSuccess() {
            // Like onCancel, this drops captchaCode and loads a new captcha, but it shows a
            // different message.
            sending = false;
            captchaCode = null;
            cancelSmsRequest();
            fetchCaptcha();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onUserInfo(ExtendedResponse ret) {
            // The send succeeded. firstSend is cleared so the button can offer voice next time,
            // and useVoice picks which message is shown.
            firstSend = false;
            sending = false;
            cancelSmsRequest();


            if (useVoice) {
                ErrorDialogManager.getInstance().show(activity,
                        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().show(activity,
                        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            }

            // The extraInfo is kept for a resend to the same number, and the captcha is no longer
            // required until an error or a cancel fetches one again.
            captchaCode = ret.extraInfo;
            captchaImage = null;
            startSmsReceiver();
        }

    };

    /**
     * Shown when a code is requested again with voice enabled: which 0 sends a normal SMS at once,
     * which 1 opens showVoiceConfirmDialog, and any other value does nothing.
     */
    public void showVoiceCodeDialog() {
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_title),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_content),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                sendSmsCode(false);
                                break;
                            case 1:
                                dialog.dismiss();
                                showVoiceConfirmDialog();
                                break;
                        }
                    }
                }, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * Second step of the voice choice: which 0 sends a voice code, and which 1 only closes the
     * dialog.
     */
    public void showVoiceConfirmDialog() {
        DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_title),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_content),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                sendSmsCode(true);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                        }
                    }
                }, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_left));
    }

    /**
     * Any earlier receiver is unregistered first so repeated sends do not stack receivers. A code
     * that arrives is written into the view's action text, the same field that bindMobile reads as
     * the SMS code.
     */
    public final void startSmsReceiver() {
        AccountStateCleaner.unregisterReceiver(activity, smsReceiver);
        smsReceiver = AccountStateCleaner.registerReceiver(activity, new SmsReceiverHandle.VoiceTaskListener() {
            @Override
            public void onSmsCodeReceived(String vcd) {
                // view is copied to a local and checked, since the receiver calls back later, when
                // view may be null.
                PageViewActions action = view;
                if (action != null) {
                    action.setActionText(vcd);
                }
            }
        });
        view.cancelCountdown();
    }


    /**
     * Receives the result of fetchCaptcha; both paths clear captchaLoading so another fetch can
     * start.
     */
    public final AuthListener captchaCallback = new AuthListener() {
        @Override
        public void handleResponse(RawResponse res) {
            captchaLoading = false;
            showCaptcha(res);
        }

        @Override
        public void onStatusCode(int code) {
            captchaLoading = false;
            showErrorToast(code);
        }

    };


    /**
     * When the bind dialog times out, this clears binding and re-enables the bind button so the
     * user can retry.
     */
    public final TimeoutDialog.DismissListener bindDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            binding = false;
            dialog.dismiss();
            view.setBindEnabled(Boolean.TRUE);
        }
    };

    /***
     * 校验手机号能否绑定
     * status 为 0 直接触发短信验证码接口
     * 1、2 提示号码已被占用
     * 3 按 show_tips 进入多账号绑定页，或直接强制绑定
     * 其他值提示数据错误
     *
     * @param mobile
     */
    public final void checkMobile(final String mobile) {
        // Statuses 1 and 2 reset mobileChecked, so only a number whose last check returned status
        // 0 or went through forceBindMobile takes this shortcut.
        if (mobile.equals(lastMobile) && mobileChecked) {
            requestSmsWithCaptcha(mobile);
        } else {
            // A new number resets the cached send state, so an old captchaCode or force flag is
            // never reused for it.
            lastMobile = mobile;
            captchaCode = null;
            forceBind = 0;
            mobileChecked = false;
            ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
                @Override
                public void onDataReceived(DataResponse ret) {
                    // Each response clears sending and closes the progress dialog before the
                    // status is handled.
                    sending = false;
                    cancelSmsRequest();
                    JSONObject json = ret.getJson();
                    int status = json.optInt("status");
                    switch (status) {
                        case 1:
                            mobileChecked = false;
                            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_mobileemploy));
                            break;
                        case 2:
                            mobileChecked = false;
                            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_mobileemploy));
                            break;
                        case 3:
                            // With show_tips equal to 1, the tips and the number go into
                            // savedState and the multi-bind page opens with request code 170. Its
                            // result comes back through onActivityResult into forceBindMobile.
                            if (json.optInt("show_tips", 0) == 1) {
                                String tips = json.optString("tips");
                                savedState.putString(MultiBindPresenter.tipsKey, tips);
                                savedState.putString(MultiBindPresenter.mobileKey, mobile);
                                navigate("qihoo_account_multi_bind_view", savedState, 170);
                            } else {
                                forceBindMobile(mobile);
                            }
                            break;
                        case 0:
                            mobileChecked = true;
                            requestSmsWithCaptcha(mobile);
                            break;
                        default:
                            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_bad_data));
                    }
                }

                @Override
                public void onDataReceivedWithCode(int returnType, int errCode, String errMsg, DataResponse ret) {
                    sending = false;
                    cancelSmsRequest();
                    ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, returnType, errCode, errMsg));
                }
            });

            // authTokens is sent with the request and may be null.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            if (supportMultiBind) {
                params.put("multi_bind", "1");
            }
            request.request("CommonAccount.bindMobileCheck", params, authTokens);
        }
    }

    /**
     * Entry point for both SMS and voice codes. It returns without a request when the view is
     * null, a send is already running, the number fails mobileRegex, or a shown captcha is
     * invalid.
     */
    public final void sendSmsCode(boolean voice) {
        KeyboardUtils.hideSoftInput(activity);
        PageViewActions action = view;
        if (action == null) {
            return;
        }
        if (sending) {
            return;
        }
        useVoice = voice;
        String countryCode = view.getCountryCode();
        String mobile = view.getPhone();
        if (!EmailValidator.isValidMobile(activity, mobile, countryCode, mobileRegex)) {
            return;
        }
        // The captcha text is read and checked only while a captcha image is held; otherwise an
        // empty captcha is allowed.
        String captcha = "";
        if (captchaImage != null) {
            captcha = view.getCaptchaText();
        }
        if (captchaImage != null) {
            if (!EmailCodeValidator.isValidCaptcha(activity, captcha)) {
                return;
            }
        }
        sending = true;
        // The flag and the dialog are set before the check starts, so a second tap returns early.
        sendSmsTask = RequestManager.getInstance().showTimeoutDialog(activity, 5, smsDismissListener);
        // The country code and phone are joined into one string, so code "C" and phone "12345"
        // give "C12345". lastMobile caches this joined string.
        checkMobile(countryCode + mobile);
    }

    /**
     * Reached on status 3 without tips, or with the number returned by the multi-bind page. It
     * marks the number checked and sets forceBind to 2, so the later bind sends force_bind "2".
     */
    public final void forceBindMobile(String mobile) {
        mobileChecked = true;
        forceBind = 2;
        requestSmsWithCaptcha(mobile);

    }

    /**
     * Sends the code for a full number. The captcha MIME type is included only with non-empty
     * captcha text, so when no captcha is shown both values are empty strings.
     */
    public final void requestSmsWithCaptcha(final String mobile) {
        final String captcha = captchaImage != null ? view.getCaptchaText() : "";
        String captchaMimeType = "";
        if (captchaImage != null && !TextUtils.isEmpty(captcha)) {
            captchaMimeType = captchaImage.contentType;
        }

        // The builder runs only once, so condition "0", scene "5" and smsCallback stay fixed for
        // every later send; voice mode is set anew on each call.
        if (captchaManager == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setListener(smsCallback);
            builder.setSmsScene("5");
            captchaManager = builder.build();
        }

        // The numbers are compared ignoring case. A different number drops captchaCode, so
        // extraInfo from one number is not sent for another.
        if (!mobile.equalsIgnoreCase(lastMobile)) {
            lastMobile = mobile;
            captchaCode = null;
        }
        captchaManager.setVoice(useVoice);

        // When the last successful send left a captchaCode, that value is sent instead of the
        // typed captcha.
        if (captchaCode != null) {
            captchaManager.sendSmsWithVerifyType(mobile, captchaCode);
        } else {
            captchaManager.sendSmsWithCaptcha(mobile, captchaMimeType, captcha);
        }
    }


    /**
     * Only one captcha request runs at a time; both captchaCallback paths clear captchaLoading.
     */
    public final void fetchCaptcha() {
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        CaptchaRequester request = new CaptchaRequester(activity, AppConfig.getInstance(),
                captchaCallback);
        request.requestCaptcha();
    }


    /**
     * Builds the message from a fixed type and an empty text, so only the status code varies.
     */
    public final void showErrorToast(int code) {
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, 10002,
                code, ""));
    }

    public final void showCaptcha(RawResponse res) {
        // captchaImage is set only after the image has been shown, so a failed decode does not
        // make sends and binds ask for a captcha.
        byte[] data = res.body;

        Bitmap bmp;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;
            // Decodes at full size (inSampleSize 1) as ARGB_8888. decodeByteArray returns null for
            // bytes it cannot read, and the setDensity call then throws; the empty catch ends the
            // method and leaves the previous captcha state unchanged.
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            bmp.setDensity(DisplayMetrics.DENSITY_HIGH);

            // The view's refresh action requests a new image through fetchCaptcha.
            view.setCaptcha(bmp, new Action10() {
                @Override
                public void call() {
                    fetchCaptcha();
                }
            });
            captchaImage = res;
        } catch (Throwable tr) {
        }
    }

    /**
     * Validates the form, then calls CommonAccount.bindMobile with the full number, the SMS code
     * and forceBind, and on success continues in submitVerifyCode. It returns early when the view
     * is null, a bind is running or any field is invalid.
     */
    public final void bindMobile() {
        KeyboardUtils.hideSoftInput(activity);
        PageViewActions action = view;
        if (action == null) {
            return;
        }
        if (binding) {
            return;
        }
        // Kept in fields because onTokenInfo rebuilds the number from them after the request
        // finishes.
        areaCode = view.getCountryCode();
        phoneNumber = view.getPhone();
        if (!EmailValidator.isValidMobile(activity, phoneNumber, areaCode, mobileRegex)) {
            return;
        }
        String captcha = "";
        // The captcha is checked only when the view shows the captcha field and an image is held.
        if (view.isCaptchaVisible()) {
            if (captchaImage != null) {
                captcha = view.getCaptchaText();
            }
            if (captchaImage != null) {
                if (!EmailCodeValidator.isValidCaptcha(activity, captcha)) {
                    return;
                }
            }
        }
        final String smsCode = view.getActionText();

        if (!EmailCodeValidator.isValidSmsCode(activity, smsCode, voiceCodeEnabled)) {
            return;
        }

        // binding, the timeout dialog and the disabled button are set before the request. A
        // response, an error or a timeout enables the button again.
        binding = true;
        bindTask = RequestManager.getInstance().showTimeoutDialog(activity, 11, bindDismissListener);
        view.setBindEnabled(Boolean.FALSE);

        final String mobile = areaCode + phoneNumber;

        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {

            @Override
            public void onDataReceived(DataResponse response) {
                // The button is enabled here, but binding and the dialog stay in place until a
                // submitVerifyCode callback clears them. The response map's "Q" and "T" values are
                // passed on.
                view.setBindEnabled(Boolean.TRUE);
                submitVerifyCode(mobile, response.getMap().get("Q"), response.getMap().get("T"));
                //账号绑定手机号，请求成功
                SdkFacade.getInstance().postWithSrc("bindMobile_bindSuccess_jk");
            }

            @Override
            public void onDataReceivedWithCode(int type, int code, String message, DataResponse ret) {
                // A failure clears binding, closes the dialog, shows the message and reports the
                // type, code and message together in one "error" string.
                binding = false;
                cancelBindRequest();
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, type, code, message));
                view.setBindEnabled(Boolean.TRUE);
                //账号绑定手机号，请求失败
                HashMap<String, String> map = new HashMap<>();
                map.put("error", "onSmsCodeError : errorcode=" + code + ",errorType=" + type + ",errorMsg=" + message);
                SdkFacade.getInstance().postWithParams("bindMobile_bindFail_jk", map);
            }
        });

        // An anonymous HashMap subclass filled by an initializer; forceBind goes out as its
        // decimal string, "0" or "2".
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("mobile", mobile);
                put("smscode", smsCode);
                put("force_bind", String.valueOf(forceBind));
            }
        };
        request.request("CommonAccount.bindMobile", params, authTokens);
    }


    /**
     * Fetches the account for the bound number using the Q and T values from the bind response.
     * onStatus and onResult show a message and end the bind, and onMessage does nothing.
     */
    public final void submitVerifyCode(String mobile, String q, String t) {
        UserInfoRequest request = new UserInfoRequest(activity, AppConfig.getInstance(), new StatusCallback() {
            @Override
            public void onMessage(String appId) {
            }

            @Override
            public void onStatus(int type, int code, String message) {
                binding = false;
                cancelBindRequest();
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, type, code, message));
            }

            @Override
            public void onResult(int type, int code, String message) {
                binding = false;
                cancelBindRequest();
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, type, code, message));
            }

            @Override
            public void onTokenInfo(TokenInfo token) {
                // On success, the token's appId becomes a masked form of areaCode plus
                // phoneNumber, and the caller's callback receives the token. The account then goes
                // back in the activity's own intent with result code 2834.
                String id = areaCode + phoneNumber;
                token.appId = MaskUtils.mask(id);

                binding = false;
                cancelBindRequest();
                if (bindCallback != null) {
                    bindCallback.onBind(activity, token);
                }

                Intent data = activity.getIntent();
                Bundle b = new Bundle();
                b.putParcelable("qihoo_account_user_info", token.toQihooAccount());
                data.putExtras(b);
                activity.finishWithResultCode(2834, data);

            }
        });
        request.fetchUserInfo(mobile, q, t);
    }


    /**
     * savedState is used without a null check, so onCreate needs a non-null Bundle.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        this.savedState = savedState;

        bindCallback = (MobileBindCallback) savedState.getSerializable("qihoo_account_bind_mobile_callback");

        String vt = savedState.getString("qihoo_account_bind_mobile_vt");
        String q = savedState.getString("qihoo_account_q");
        String t = savedState.getString("qihoo_account_t");
        // authTokens is created only when both values are non-empty.
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            authTokens = new HashMap<String, String>();
            authTokens.put("Q", q);
            authTokens.put("T", t);
        }

        supportOversea = savedState.getBoolean("support_oversea_type", false);
        view.setPhoneEnabled(supportOversea);
        voiceCodeEnabled = savedState.getBoolean("qihoo_account_voice_code_enable", false);

        // A non-empty stored value becomes a Country with the default pattern, which sets
        // mobileRegex, areaCode and the country text on the view.
        countryDetector = new StringStore(activity);
        if (!TextUtils.isEmpty(countryDetector.load())) {
            //default_mobile_regex
            Country countryCode = new Country("", countryDetector.load(), "\\s*[0-9]{5,15}", "");
            mobileRegex = countryCode.getPattern();
            areaCode = countryCode.getCountryCode();
            view.setPhoneText(countryCode.getCountryCode(), countryCode.getCountryName());
        }

        supportMultiBind = savedState.getBoolean("qihoo_account_support_multi_bind", false);

        //手机绑定的自动登录参数
        try {
            // The auto-login values can override the stored country, and any exception thrown here
            // is swallowed, so the page still opens.
            String iLoginAcc = savedState.getString("_quc_subpage_auto_login_account");
            Country ilCountry = savedState.getParcelable("_quc_subpage_auto_login_country");
            boolean ilAuto = savedState.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(iLoginAcc) ) {
                view.setPhoneAndFocus(iLoginAcc);
            }
            if (ilCountry != null) {
                mobileRegex = ilCountry.getPattern();
                areaCode = ilCountry.getCountryCode();
                view.setPhoneText(ilCountry.getCountryCode(), ilCountry.getCountryName());
            }

            if (ilAuto && !TextUtils.isEmpty(iLoginAcc)) {
                //自动登录时自动发送短信验证码
                sendSmsCode(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses all three dialogs and unregisters the SMS receiver before the base cleanup runs.
     */
    @Override
    public void clearViews() {
        DialogUtil.dismissDialog(sendSmsTask);
        DialogUtil.dismissDialog(bindTask);
        DialogUtil.dismissDialog(dialog);

        AccountStateCleaner.unregisterReceiver(activity, smsReceiver);
        AccountStateCleaner.release();

        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The get-code button sends a normal SMS until one succeeds; after that, if voice is
        // enabled, it shows the voice choice instead.
        view.setActionCallback(new Action10() {
            @Override
            public void call() {
                if (voiceCodeEnabled && !firstSend) {
                    showVoiceCodeDialog();
                } else {
                    sendSmsCode(false);
                }
                SdkFacade.getInstance().postWithSrc("bindMobile_getSms_button");
            }
        });

        view.setBindCallback(new Action10() {
            @Override
            public void call() {
                bindMobile();
            }
        });

        // Opens the country picker with request code 17.
        view.setPhoneCallback(new Action10() {
            @Override
            public void call() {
                navigate("qihoo_account_select_country", null,
                            17);
                SdkFacade.getInstance().postWithSrc("bindMobile_zone_button");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17: the Country in the "data" extra updates the view and mobileRegex only when
        // supportOversea is set. areaCode is not changed here because bindMobile reads it from the
        // view.
        if (requestCode == 17
            && resultCode == Activity.RESULT_OK) {
            if (supportOversea) {
                Country c = data.getParcelableExtra("data");
                view.setPhoneText(c.getCountryCode(), c.getCountryName());
                mobileRegex = c.getPattern();
            }
        } else if (requestCode == 170
            && resultCode == Activity.RESULT_OK
            && data != null) {
            // Request 170 with data: the number returned by the multi-bind page goes straight to
            // forceBindMobile, skipping the server check.
            String mobile = data.getStringExtra("data");
            forceBindMobile(mobile);

        }
    }
}
