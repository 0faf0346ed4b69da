/*
 * Drives the SMS-login phone entry screen, from restoring a saved country and number to handing
 * off to a verification screen. onCreate fills the view from the saved preferences and, when
 * auto-login arguments ask for it, schedules sendCaptcha once the main thread is idle. sendSms
 * checks the input, sets the sending flag, shows a loading dialog and asks PhoneChecker to check
 * the number. Success or cancel of that check leads to sendCaptcha, whose callback opens either
 * the captcha screen or the SMS code screen. The sending flag, dialog, country fields and session
 * token are shared across these callbacks, and resetSending clears the flag and dialog on every
 * outcome.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;
import account.api.PhoneChecker;
import account.api.SmsCodeRequest;
import app.net.callback.FullCallback;
import app.net.callback.SuccessCallback;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.LoadingViewActions;

/**
 * 发送验证码界面
 */
public class SmsPhonePresenter extends BasePresenter<LoadingViewActions> {
    /**
     * 是否正处于发送短信验证码操作.
     */
    public boolean sending = false;
    /**
     * 发送短信的会务token
     */
    public String sessionToken = null;
    /**
     * 最后一次获取短信验证码的用户名
     */
    public String lastAccountKey = "";
    /**
     * 最后一次使用的国家电话区域码，这里存的是电话的正则表达式
     */
    public String phoneRegex = "\\s*[0-9]{5,15}";
    /**
     * 最后一次登录使用的国家和手机号
     */
    public CountryPrefStore lastAccountStore;
    /**
     * Holds the saved country name that onCreate uses when there is no restorable last account.
     */
    public StringStore phoneHistory;
    /**
     * 状态。发送短信的进度
     */
    public TimeoutDialog dialogHandle;
    /**
     * 发送短信验证码前检查手机号
     */
    public PhoneChecker smsSender;

    /**
     * Built on the first sendCaptcha call and reused afterwards, so its listener is always
     * captchaCallback.
     */
    public SmsCodeRequest captchaVerifier;
    /**
     * Passed with phoneRegex to the phone check in sendSms, so it must stay in step with country
     * and phoneRegex.
     */
    public String countryCode;
    public Country country;
    /**
     * Read from the creation bundle; it stays null when the bundle holds no usable value, so every
     * use is null-checked.
     */
    public AccountCallback callbackListener;
    /**
     * 是否支持海外地区设置
     */
    public boolean supportOversea;

    /**
     * Runs when the loading dialog times out and clears sending, so a request that never answers
     * cannot block later sends.
     */
    public final TimeoutDialog.DismissListener dialogCallback = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dlg) {
            sending = false;
            dlg.dismiss();
        }
    };

    public final SuccessCallback smsCallback = new SuccessCallback() {
        @Override
        public void onSuccess() {
            // A passed phone check goes straight on to the SMS code request, with sending still
            // true and the dialog still open.
            sendCaptcha();
        }

        @Override
        public void onCancel() {
            // A cancelled check is handled exactly like a success.
            onSuccess();
        }

        @Override
        public void onFailure(int errno, int errTag, String errMsg) {
            // Clears the flag and closes the dialog before the error toast, so the user can retry
            // at once.
            resetSending();
            ErrorDialogManager.getInstance().showToast(activity, ErrorMessages.getErrorMessage(activity, errno, errTag, errMsg));
            if (callbackListener != null) {
                callbackListener.onNotify(errno, errTag, errMsg);
            }
        }
    };

    public final FullCallback captchaCallback = new FullCallback() {
        @Override
        public void onSuccess() {
            resetSending();
            // Success and cancel both lead to the captcha screen for the current input.
            goToCaptchaVerify(country, view.getMobileInput());
        }

        @Override
        public void onCancel() {
            resetSending();
            goToCaptchaVerify(country, view.getMobileInput());
        }

        @Override
        public void onError(int errno, int errTag, String errMsg) {
            resetSending();
            if (callbackListener != null) {
                callbackListener.onNotify(errno, errTag, errMsg);
            }
            // Error tags for which no error should be shown still lead to the captcha screen
            // instead of a toast.
            if (!ErrorMessages.shouldShowError(errTag)) {
                goToCaptchaVerify(country, view.getMobileInput());
            } else {
                ErrorDialogManager.getInstance().showToast(activity, ErrorMessages.getErrorMessage(activity, errno, errTag, errMsg));
            }
        }

        @Override
        public void onUserInfo(ExtendedResponse data) {
            resetSending();
            ErrorDialogManager.getInstance().showToast(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            // Stored so a later request for the same phone key can tell whether the token still
            // applies; see sendCaptcha.
            sessionToken = data.extraInfo;
            goToSmsVerify(country, view.getMobileInput(), sessionToken);
        }
    };

    @Override
    public void clearViews() {
        DialogUtil.dismissDialog(dialogHandle);
        super.clearViews();
        SdkFacade.getInstance().sendEvent("login_sms_page");
    }

    @Override
    public void onResume() {
        view.setLoginAction(new Action10() {
            @Override
            public void call() {
                // Request code 17 is the one onActivityResult matches to take the chosen country.
                navigate("qihoo_account_select_country", null, 17);
                SdkFacade.getInstance().postWithSrc("smsLogin_region_button");
            }
        });
        // Listeners are set again on every resume.
        view.setSendCodeListener(new Action10() {
            @Override
            public void call() {
                sendSms();
            }
        });
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        SdkFacade.getInstance().sendClick("login_sms_page");
        try {
            // Any failure, including a missing or wrongly typed value, leaves the listener null.
            callbackListener = (AccountCallback) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        // Also enables or disables submit in the view; onActivityResult changes the country fields
        // only when this is true.
        supportOversea = bundle.getBoolean("support_oversea_type", false);
        view.setSubmitEnabled(supportOversea);

        lastAccountStore = new CountryPrefStore(activity);
        final PhoneCountry lastAcc = lastAccountStore.load();
        phoneHistory = new StringStore(activity);

        // Restore last user preferences.
        boolean showLastAccount = bundle.getBoolean("show_last_account");
        // The last account is restored only when this saved value is "SMS" and show_last_account
        // is set.
        final String title = (String) new AltStringStore(activity).load();
        if (showLastAccount && "SMS".equals(title) && lastAcc != null) {
            country = lastAcc.getCountry();
            phoneRegex = country.getPattern();
            countryCode = country.getCountryCode();
            String number = lastAcc.getNumber();
            if (country != null && !TextUtils.isEmpty(number)) {
                view.fillCredentials(country.getCountryCode(), country.getCountryName(), number);
            }
        } else if (!TextUtils.isEmpty(phoneHistory.load())) {
            // Builds a country from the saved name alone, with empty code and the default 5 to 15
            // digit pattern.
            country = new Country("", phoneHistory.load(), "\\s*[0-9]{5,15}", "");
            phoneRegex = country.getPattern();
            countryCode = country.getCountryCode();
            view.fillCredentials(country.getCountryCode(), country.getCountryName(), "");
        }

        // 自动登录参数. 检测并自动发送短信验证码
        try {
            // Any exception in the auto-login block is swallowed, so the page still opens
            // normally.
            String account = bundle.getString("_quc_subpage_auto_login_account");
            Country sCountry = bundle.getParcelable("_quc_subpage_auto_login_country");
            boolean value = bundle.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(account)) {
                view.sendSmsCode(account);
            }
            // A country passed in the bundle overrides whatever was restored above.
            if (sCountry != null) {
                country = sCountry;
                phoneRegex = country.getPattern();
                countryCode = country.getCountryCode();
                view.setAccountName(country.getCountryCode(), country.getCountryName());
            }
            if (value && !TextUtils.isEmpty(account)) {
                // Defers sendCaptcha until the message queue is idle, after the view has received
                // the account.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        sendCaptcha();
                        // Returning false removes the handler, so the auto send runs once.
                        return false;
                    }
                });
            }
        } catch (Exception theIt) {
            // 自动发送短信验证码失败
        }
    }

    /**
     * 请求发送短信密码
     */
    public final void sendSms() {
        // Hides the keyboard even when no request follows.
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) {
            return;
        }

        // 如果当前登录流程正在处理状态. 则直接返回
        if (sending) {
            // A second tap while a request is in flight is ignored until resetSending or the
            // dialog timeout clears the flag.
            return;
        }

        String number = view.getMobileInput();
        String account = view.getMobile();
        // Invalid input returns before sending is set, so no dialog is shown.
        if (!EmailValidator.isValidPhone(activity, number, countryCode, phoneRegex)) {
            return;
        }

        sending = true;
        dialogHandle = RequestManager.getInstance().showLoadingDialog(activity, 5, dialogCallback);

        // Created lazily once and reused with smsCallback for every later check.
        if (smsSender == null) {
            smsSender = new PhoneChecker(activity, AppConfig.getInstance(), smsCallback);
        }
        smsSender.checkPhone(account, number);
    }

    /**
     * 重置发送短信验证码的状态.并关闭等待对话框
     * 
     * @see #sendSms()
     */
    public final void resetSending() {
        // Called by every captchaCallback path and by smsCallback's failure path.
        sending = false;
        DialogUtil.closeDialog(activity, dialogHandle);
    }

    /**
     * 发送验证码请求
     */
    public final void sendCaptcha() {
        if (captchaVerifier == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("0");
            builder.setSmsScene("0");
            builder.setListener(captchaCallback);
            captchaVerifier = builder.build();
        }
        String account = view.getMobile();
        String number = view.getMobileInput();
        // The key joins both view values, for example "86" and "1380000" give "861380000";
        // changing either part counts as a new phone.
        String temp = account + number;
        // A new phone key drops the previous session token.
        if (!temp.equals(lastAccountKey)) {
            lastAccountKey = temp;
            sessionToken = null;
        }
        // The request carries the joined key, not only the typed number.
        captchaVerifier.sendSms(temp);
    }

    public final void goToCaptchaVerify(Country phoneCountry, String number) {
        // The voice option is turned off and the mode is set to SMS login for the captcha screen.
        Bundle bundle = CaptchaVerifyPresenter.buildLoginArgs(FromTag.LOGIN, phoneCountry, number);
        bundle.putBoolean("key.need.voice", false);
        bundle.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.LOGINSMS.name());
        view.showCaptchaVerify(bundle);
    }

    public final void goToSmsVerify(Country phoneCountry, String number, String sessionToken) {
        Bundle bundle = SmsVerifyPresenter.buildLoginBundle(FromTag.LOGIN, phoneCountry, number, sessionToken);
        view.showSmsVerify(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the country picker's request code 17 is handled.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            Country theCountry = data.getParcelableExtra("data");
            country = theCountry;
            // The country is always stored, but the view and the validation pattern change only
            // when overseas regions are supported.
            if (supportOversea) {
                view.setAccountName(theCountry.getCountryCode(), theCountry.getCountryName());
                phoneRegex = theCountry.getPattern();
                countryCode = theCountry.getCountryCode();
            }
        }
    }
}
