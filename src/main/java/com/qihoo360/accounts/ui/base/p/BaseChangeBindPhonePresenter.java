/*
 * Drives the screen that changes a bound phone number. It sends a verification code for the
 * current account, can require an image captcha before sending, and checks the entered code with
 * the server before the view moves on to binding a new mobile. A verify tap goes through
 * sendVerifyCode and requestBindCode to a lazily built SmsCodeRequest, whose result lands in
 * captchaCallback. Error paths may fetch a captcha through requestCaptcha, and decodeCaptcha shows
 * the reply. The flags isSending and requestingCaptcha make sendVerifyCode and requestCaptcha skip
 * a new send or fetch while one is pending. onCreate must run first to load accountQ, accountT and
 * the masked phone from the bundle.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.SmsReceiverHandle;

import sdk.account.core.ui.base.util.AccountStateCleaner;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import account.api.CaptchaRequester;
import account.api.ParamRequest;
import app.net.callback.AuthListener;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.model.RawResponse;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountStrings;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import d.k.a.f.q.presenter.BasePresenter;
import account.verification.SmsCodeRequest;
import lib.accounts.ui.base.core.view.ProfileViewActions;

import java.util.HashMap;

public class BaseChangeBindPhonePresenter extends BasePresenter<ProfileViewActions> {

    public String accountQ;
    public String accountT;
    public String defaultPhoneNumber;

    /**
     * Null until a send succeeds. After that it holds the reply's extraInfo, and requestBindCode
     * resends with it instead of the phone and captcha type.
     */
    public String sessionId = null;
    /**
     * Non-null only while a decoded captcha is shown. It makes sendVerifyCode and requestBindCode
     * read and validate the phone and send the captcha's content type.
     */
    public RawResponse captchaImage = null;// 验证码图片
    public TimeoutDialog loadingHandle;
    /**
     * Set while a captcha fetch is pending and cleared in both branches of sendCodeCallback, so
     * repeated refresh taps start only one fetch.
     */
    public boolean requestingCaptcha = false;
    /**
     * Set just before a send starts. Every captchaCallback branch and the loading dialog's timeout
     * clear it, so a send with no answer does not block later taps.
     */
    public boolean isSending = false;
    /**
     * voiceCodeEnabled comes from the bundle. Once a successful send turns firstSendPending false,
     * a further verify tap offers SMS or voice instead of sending SMS directly.
     */
    public boolean voiceCodeEnabled = false;
    /**
     * Holds the channel of the latest accepted send, so the success toast names SMS or voice.
     */
    public boolean useVoice = false;
    public boolean firstSendPending = true;

    /**
     * Keeps the current SMS listener registration so initCaptchaWatcher can unregister it before
     * registering a replacement.
     */
    public SmsReceiverHandle captchaWatcher;
    /**
     * Built on the first send and reused afterwards; only its voice flag changes between sends.
     */
    public SmsCodeRequest bindPhoneTask;

    /**
     * Runs when the loading dialog times out. Clearing isSending lets the user tap verify again.
     */
    public final TimeoutDialog.DismissListener dismissListener = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            isSending = false;
            dialog.dismiss();
        }
    };

    /**
     * Receives the result of a code send. Every branch first clears isSending and hides the
     * loading dialog.
     */
    public final FullCallback captchaCallback = new FullCallback() {

        @Override
        public void onUserInfo(ExtendedResponse info) {
            firstSendPending = false;
            isSending = false;
            hideLoading();

            if (useVoice) {
                ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity,
                        AccountStrings.qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity,
                        AccountStrings.qihoo_accounts_toast_sms_send_success));
            }

            // For later resends the reply's session id takes the captcha's place, so the captcha
            // is dropped and the SMS watcher is armed again.
            sessionId = info.extraInfo;
            captchaImage = null;
            BaseChangeBindPhonePresenter.this.initCaptchaWatcher();
        }

        @Override
        public void onError(int errorCode, int statusCode, String error) {
            isSending = false;
            hideLoading();

            // A fresh captcha is fetched unless ErrorMessages classes the status code as a captcha
            // refresh error. The message is shown in both cases.
            if (!ErrorMessages.isCaptchaRefreshError(statusCode)) {
                requestCaptcha();
            }
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getMessage(activity, errorCode, statusCode, error));
        }

        @Override
        public void onCancel() {
            isSending = false;
            hideLoading();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity,
                    AccountStrings.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSuccess() {
            isSending = false;
            hideLoading();
            requestCaptcha();

            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity,
                    AccountStrings.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Receives the captcha image fetch. A response body goes to decodeCaptcha, and an error number
     * is shown as a message; both paths release the fetch guard.
     */
    public final AuthListener sendCodeCallback = new AuthListener() {

        @Override
        public void handleResponse(RawResponse data) {
            requestingCaptcha = false;
            decodeCaptcha(data);
        }

        @Override
        public void onStatusCode(int errno) {
            requestingCaptcha = false;
            showErrorCode(errno);
        }
    };

    public final void hideLoading() {
        DialogUtil.dismiss(activity, loadingHandle);
    }

    /**
     * If a fetch is already pending, a second call returns at once. Only sendCodeCallback clears
     * the flag.
     */
    public final void requestCaptcha() {
        if (requestingCaptcha) {
            return;
        } else {
            requestingCaptcha = true;
        }

        CaptchaRequester requester = new CaptchaRequester(activity,
                AppConfig.getInstance(), sendCodeCallback);
        requester.requestCaptcha();
    }

    public void sendVerifyCode(boolean voice) {
        KeyboardUtils.hideKeyboard(activity);

        // useVoice is updated only when this send is not skipped, since the success toast reads
        // it.
        if (isSending) {
            return;
        }
        useVoice = voice;

        // Without a captcha on screen the phone stays empty and is not validated. With one, an
        // invalid phone stops the send before any flag changes.
        String phone;
        if (captchaImage != null) {
            phone = view.getPhone();
        } else {
            phone = "";
        }
        if (captchaImage != null && !EmailCodeValidator.validate(activity, phone)) {
            return;
        }
        // The timeout dialog is created only after every check passes, so a rejected phone leaves
        // no dialog open and isSending false.
        isSending = true;
        loadingHandle = RequestManager.getInstance().createTimeoutDialog(activity, 5, dismissListener);
        requestBindCode();
    }

    /**
     * Shows a captcha fetch failure by passing the fixed error code 10002 with errno as the status
     * code.
     */
    public final void showErrorCode(int errno) {
        ErrorDialogManager.getInstance().show(activity,
                ErrorMessages.getMessage(activity, 10002, errno, ""));
    }

    /**
     * The response is stored before decoding. If decoding fails it is cleared again and the view
     * is not updated.
     */
    public final void decodeCaptcha(RawResponse data) {
        captchaImage = data;
        byte[] bytes = data.body;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = 1;
            // decodeByteArray returns null for unreadable bytes. setDensity then throws, and the
            // catch clears captchaImage.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The view also gets a refresh action that fetches a new captcha through the same
            // requestingCaptcha guard.
            view.setCaptcha(bitmap, new Action10() {

                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            captchaImage = null;
        }
    }

    /**
     * Sends the entered code to CommonAccount.checkSecWay for the account's secure mobile. Either
     * reply re-enables the confirm button that the next listener disabled. Only success moves the
     * view on to binding a new mobile.
     */
    public final void checkSecWay(String code) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse data) {
                view.prepareBindNewMobile();
                view.setConfirmEnabled(true);
            }

            @Override
            public void onDataReceivedWithCode(int error, int status_code, String response,
                    DataResponse data) {
                ErrorDialogManager.getInstance().show(activity,
                        ErrorMessages.getMessage(activity, error, status_code, response));
                view.setConfirmEnabled(true);
            }
        });

        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("Q", accountQ);
        extra.put("T", accountT);

        // Copied into a final local because the anonymous HashMap initializer below captures it.
        final String vc = code;

        request.request("CommonAccount.checkSecWay", new HashMap<String, String>() {
            {
                put("vtype", "secMobile");
                put("vc", vc);
                put("sensop", "modifyMobile");
            }
        }, extra);
    }

    public void requestBindCode() {
        String phone;
        if (captchaImage != null) {
            phone = view.getPhone();
        } else {
            phone = "";
        }
        // Example: with a captcha shown and a phone entered, type is the captcha's contentType.
        // With no captcha, both phone and type are empty strings.
        String type = captchaImage != null && !TextUtils.isEmpty(phone) ? captchaImage.contentType : "";

        if (captchaImage != null && !EmailCodeValidator.validate(activity, phone)) {
            return;
        }

        if (bindPhoneTask == null) {
            SmsCodeRequest.Builder builder = new SmsCodeRequest.Builder(activity);
            builder.setCondition("1");
            builder.setClient(AppConfig.getInstance());
            builder.setSmsScene("7");
            builder.setCallback(captchaCallback);
            bindPhoneTask = builder.build();
        }

        bindPhoneTask.setUseVoice(useVoice);

        // After a first successful send, sessionId alone identifies the resend. Otherwise the
        // request carries the captcha type and the phone.
        if (sessionId != null) {
            bindPhoneTask.sendSmsCode(accountQ, accountT, sessionId, null);
        } else {
            bindPhoneTask.sendSmsCodeWithType(accountQ, accountT, type, phone, null);
        }
    }

    /**
     * Called from the verify callback after a first successful send when voice codes are enabled.
     * Button index 0 resends by SMS, and index 1 opens the voice confirmation.
     */
    public void showSmsVoiceDialog() {
        DialogFactory.getInstance().showDialog(
                activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_title),
                ResourceUtils.getString(activity,
                        AccountStrings.qihoo_accounts_dialog_sms_voice_content),
                new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                        case 0:
                            dialog.dismiss();
                            sendVerifyCode(false);
                            break;
                        case 1:
                            dialog.dismiss();
                            showVoiceDialog();
                            break;
                        default:
                            break;
                        }
                    }
                },
                ResourceUtils
                        .getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_right),
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * Index 0 sends a voice code; index 1 only closes the dialog.
     */
    public void showVoiceDialog() {
        DialogFactory.getInstance().showDialog(
                activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_title),
                ResourceUtils
                        .getString(activity, AccountStrings.qihoo_accounts_dialog_voice_content),
                new DialogClickListener() {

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
     * Unregistering the previous watcher first keeps a single listener across repeated sends. A
     * received code is written into the verify field only if the view is still non-null.
     */
    public final void initCaptchaWatcher() {

        AccountStateCleaner.unregister(activity, captchaWatcher);

        captchaWatcher = AccountStateCleaner.register(activity, new SmsReceiverHandle.VoiceTaskListener() {

            @Override
            public void onSmsCodeReceived(String num) {
                if (view != null) {
                    view.setVerifyText(num);
                }
            }
        });

        view.cancelVerify();
    }

    /**
     * The bundle is read without a null check, so it must be non-null. The voice option defaults
     * to off when its key is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultPhoneNumber = savedInstanceState.getString("default_phone_number");
        accountQ = savedInstanceState.getString("qihoo_account_q");
        accountT = savedInstanceState.getString("qihoo_account_t");
        view.showMaskMobile(defaultPhoneNumber);
        voiceCodeEnabled = savedInstanceState.getBoolean("qihoo_account_voice_code_enable", false);
    }

    /**
     * The listeners are installed again on every resume. The verify tap sends SMS directly for the
     * first send or when voice codes are off.
     */
    @Override
    public void onResume() {
        view.setVerifyCallback(new Action10() {

            @Override
            public void call() {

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
                String vc = view.getVerifyCode();

                // The code is checked locally, with voiceCodeEnabled passed in, before the button
                // is disabled. A rejected code leaves the button enabled.
                if (!EmailCodeValidator.validateCode(activity, vc, voiceCodeEnabled)) {
                    return;
                }

                view.setConfirmEnabled(false);
                BaseChangeBindPhonePresenter.this.checkSecWay(vc);
            }
        });
    }
}
