/*
 * Drives the mobile-number registration form: choosing a country, checking the typed number,
 * requesting an SMS code, and moving on to the captcha or registration screens. onCreate restores
 * a stored locale and the oversea flag, and onResume wires the form's buttons. The register button
 * starts sendSmsCode, whose request reports back through smsCallback. The sendingSms flag blocks a
 * second send until a callback or the dialog timeout clears it. smsSessionId and lastPhone let a
 * repeated send for the same full number reuse the session returned by the last success. Country
 * picks return through onActivityResult with code 17 and update phoneRegex, and code 15 reopens
 * the already-registered dialog.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.ui.base.model.Country;

import account.api.SmsCodeRequest;

import app.net.callback.FullCallback;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;

import app.account.strings.AccountStrings;

import sdk.log.SdkFacade;

import d.k.a.f.q.presenter.BasePresenter;
import sdk.account.core.ui.base.util.AccountStateCleaner;
import sdk.account.core.ui.base.util.CountryCodeResolver;
import sdk.account.core.ui.base.util.DialogManager;
import sdk.account.core.ui.base.util.DialogUtil;
import sdk.account.core.ui.base.util.EmailValidator;
import sdk.account.core.ui.base.util.ErrorDialogManager;
import sdk.account.core.ui.base.util.ErrorMessages;
import sdk.account.core.ui.base.util.KeyboardUtils;
import sdk.account.core.ui.base.util.RequestManager;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.FormViewActions;

import java.util.HashMap;

public class MobileRegisterInputPresenter extends BasePresenter<FormViewActions> {
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        savedState = state;
        // When the store holds a non-empty value, a Country is built from it with the default
        // pattern of 5 to 15 digits. It is then shown in the form, and its pattern replaces
        // phoneRegex.
        localeHelper = new StringStore(activity);

        this.supportOversea = state.getBoolean("support_oversea_type", false);
        // The oversea flag defaults to false when the Bundle lacks it and is passed straight to
        // the view.
        view.setRegisterEnabled(supportOversea);
        if (!TextUtils.isEmpty((CharSequence) localeHelper.load())) {
            selectedCountry = new Country("", localeHelper.load(), "\\s*[0-9]{5,15}", "");
            view.setAccountInput(selectedCountry.getCountryCode(), selectedCountry.getCountryName());
            phoneRegex = selectedCountry.getPattern();
        }
    }

    @Override
    public void clearViews() {
        DialogUtil.cancelDialog(loadingDialog);
        // Cancels both dialogs and resets the shared account state before the base class clears
        // its views.
        AccountStateCleaner.clean();
        DialogUtil.cancelDialog(errorDialog);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        view.setSubmitCallback(new Action10() {
            @Override
            public void call() {
                // Request code 17 must match the case in onActivityResult that applies the chosen
                // country.
                navigate("qihoo_account_select_country", null, 17);
                SdkFacade.getInstance().postWithSrc("mobileRegister_zone_button");
            }
        });

        view.setRegisterClickListener(new Action10() {
            @Override
            public void call() {
                sendSmsCode();
                SdkFacade.getInstance().postWithSrc("mobileRegister_getSms_button");
            }
        });

        view.setEmailRegisterClickListener(new Action10() {
            @Override
            public void call() {
                navigateDefault("qihoo_account_email_register_input", savedState);
            }
        });
    }

    public StringStore localeHelper;
    public boolean supportOversea;
    public Country selectedCountry;
    public TimeoutDialog loadingDialog;
    public SmsCodeRequest smsSender;
    /**
     * Guards sendSmsCode against a second request while one is in flight. Every smsCallback method
     * and the dialog timeout set it back to false.
     */
    public boolean sendingSms = false;
    /**
     * Holds the prefix plus number of the last send and is compared against the next one to decide
     * whether smsSessionId still applies.
     */
    public String lastPhone = "";
    /**
     * Optional leading whitespace, then 5 to 15 digits. "  12345" matches, and "1234" does not.
     */
    public String phoneRegex = "\\s*[0-9]{5,15}";
    public Bundle savedState;
    public Dialog errorDialog;
    /**
     * Set from extraInfo when a send succeeds and cleared when the full number changes.
     */
    public String smsSessionId = null;

    public final TimeoutDialog.DismissListener dialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Clearing the flag on timeout lets the user press send again even if no callback
            // arrives.
            sendingSms = false;
            dialog.dismiss();
        }
    };

    public final FullCallback smsCallback = new FullCallback() {

        @Override
        public void onCancel() {
            sendingSms = false;

            dismissLoadingDialog();
            openSmsCaptcha(selectedCountry, view.getPhone());
        }

        @Override
        public void onError(int type, int code, String msg) {
            sendingSms = false;
            dismissLoadingDialog();
            handleSmsError(type, code, msg);
            HashMap<String, String> smsParams = new HashMap<>();
            // The failure is reported as one string, for example "onSmsCodeError :
            // errorcode=1106,errorType=3,errorMsg=busy".
            smsParams.put("error", "onSmsCodeError : errorcode=" + code
                    + ",errorType=" + type + ",errorMsg=" + msg);

            SdkFacade.getInstance().postWithParams("mobileRegister_getSmsFail_jk", smsParams);
        }

        @Override
        public void onSuccess() {
            sendingSms = false;

            dismissLoadingDialog();
            openSmsCaptcha(selectedCountry, view.getPhone());

            ErrorDialogManager.getInstance()
                    .showErrorDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onUserInfo(ExtendedResponse resp) {
            sendingSms = false;
            dismissLoadingDialog();
            ErrorDialogManager.getInstance()
                    .showErrorDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));
            // The returned extra info becomes the session for a later resend to the same number,
            // and the form moves on to the registration view.
            smsSessionId = resp.extraInfo;
            openRegisterCaptcha(selectedCountry, view.getPhone());
            SdkFacade.getInstance().postWithSrc("mobileRegister_getSmsSuccess_jk");
        }
    };

    public final void dismissLoadingDialog() {
        DialogUtil.dismissDialog(activity, loadingDialog);
    }

    public final void sendSmsCode() {
        KeyboardUtils.hideKeyboard(activity);

        // The checks run in order: view present, no send in flight, protocol accepted, and number
        // valid. Each failed check returns before the flag is set, so nothing is left locked.
        if (null == view) {
            return;
        }

        if (sendingSms) {
            return;
        }

        if (!view.isProtocolAccepted()) {
            ErrorDialogManager.getInstance().showErrorDialog(activity,
                    ErrorMessages.getMessage(activity, 10002,
                            201010, ""));
            return;
        }

        String phone = view.getPhone();

        if (!EmailValidator.validate(activity, phone, view.getInputValue(), phoneRegex)) {
            return;
        }

        sendingSms = true;
        loadingDialog = RequestManager.getInstance().showTimeoutDialog(activity,
                5, dialogListener);

        // The sender is built once with condition and scene "2" and reused for every later send.
        // Its listener is smsCallback.
        if (null == smsSender) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setCondition("2");
            builder.setSmsScene("2");
            builder.setListener(smsCallback);
            smsSender = builder.build();
        }

        // The input value is joined in front of the typed number. For example, "12" and "34567"
        // become "1234567", and that full string is what is sent and compared with lastPhone.
        phone = view.getInputValue() + phone;
        // a new number invalidates the session from the previous send
        if (!phone.equals(lastPhone)) {
            smsSessionId = null;
        }
        lastPhone = phone;
        if (null != smsSessionId) {
            smsSender.sendSmsWithVerifyType(phone, smsSessionId);
        } else {
            smsSender.sendSms(phone);

        }

    }

    public final CharSequence buildErrorMessage(String phone) {
        SpannableString phoneSpan = new SpannableString(phone);
        // The colour span covers the whole number, from 0 to phone.length().
        phoneSpan.setSpan(new ForegroundColorSpan(view.getHasRegisteredColor()),
                0, phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The message is the first prompt text, then the coloured number, then the two closing
        // texts, in that order.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        builder.append(phoneSpan);
        builder.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_default_last));
        builder.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return builder;
    }

    public final void handleSmsError(int type, int code, String msg) {

        // Code 1106 opens the already-registered dialog. Any other code that is not a retry error
        // also stores the SMS captcha arguments before showing the message. Retry errors only show
        // the message.
        switch (code) {
            case 1106:
                showCaptchaDialog(type, code);
                break;
            default:
                if (!ErrorMessages.isRetryError(code)) {
                    openSmsCaptcha(selectedCountry, view.getPhone());
                    ErrorDialogManager.getInstance().showErrorDialog(activity,
                            ErrorMessages.getMessage(activity, type, code, msg));
                } else {
                    ErrorDialogManager.getInstance().showErrorDialog(activity,
                            ErrorMessages.getMessage(activity, type, code, msg));
                }
                break;
        }
    }

    public final void showCaptchaDialog(int errorType, int errorCode) {
        DialogManager.DialogListener listener = new DialogManager.DialogListener() {
            @Override
            public void onClick(Dialog dialog, int id) {
                if (id == R.id.qihoo_accounts_dialog_cancel
                        || id == R.id.qihoo_accounts_dialog_close) {
                    dialog.dismiss();
                } else if (id == R.id.qihoo_accounts_dialog_ok) {
                    DialogUtil.dismissDialog(activity, errorDialog);
                    if (null == selectedCountry) {
                        selectedCountry = CountryCodeResolver.getDefaultCountry(activity);
                    }
                    savedState.putString("_quc_subpage_auto_login_account", view.getPhone());
                    view.openPhoneLoginView(savedState);
                }
            }
        };

        // Uses the same prefix-plus-number string that sendSmsCode sends.
        CharSequence message = buildErrorMessage(view.getInputValue() + view.getPhone());

        errorDialog = DialogManager.getInstance().showDialog(activity, listener,
                2,
                errorType, 201013, message);
    }

    /**
     * Only hands the arguments to view.saveState. The voice option is switched off and the verify
     * mode is set to the register-SMS mode.
     */
    public final void openSmsCaptcha(Country country, String phone) {
        Bundle args = CaptchaVerifyPresenter.buildLoginArgs(FromTag.REGISTER, country, phone);
        args.putBoolean("key.need.voice", false);
        args.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.REGISTERSMS.name());
        view.saveState(args);
    }

    public final void openRegisterCaptcha(Country country, String phone) {
        Bundle args = CaptchaVerifyPresenter.buildLoginArgs(FromTag.REGISTER, country, phone);
        view.openMobileRegisterView(args);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                // The chosen Country arrives in the "data" extra and replaces selectedCountry, the
                // shown code and name, and phoneRegex.
                if (resultCode == Activity.RESULT_OK) {
                    Country country = data.getParcelableExtra("data");
                    selectedCountry = country;
                    view.setAccountInput(country.getCountryCode(), country.getCountryName());
                    phoneRegex = country.getPattern();
                }
                break;
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras default to 0 before being passed to showCaptchaDialog.
                    int errorCode = data.getIntExtra("errorCode", 0);
                    int errorType = data.getIntExtra("errorType", 0);
                    showCaptchaDialog(errorType, errorCode);
                }

                break;
            default:
                // ignore
                break;
        }
    }
}
