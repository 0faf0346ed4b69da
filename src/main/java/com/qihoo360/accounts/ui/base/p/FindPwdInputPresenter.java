/*
 * Drives the phone-number step of password recovery: it checks the entered number, asks the server
 * to check the account, then requests an SMS code and moves to the next page. submitAccount starts
 * the chain and checkAccount sends UserIntf.checkAccount. On success that hands off to
 * requestCaptcha, whose captchaCallback routes each outcome to the code-entry page, the SMS verify
 * page or an error dialog. A requesting flag shared by these steps blocks a second submit until a
 * callback or the loading dialog's timeout clears it. The country picker result arrives through
 * onActivityResult and replaces the number pattern used for validation.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import sdk.log.SdkFacade;
import account.api.ParamRequest;
import account.api.SmsCodeRequest;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;
import app.account.strings.AccountStrings;
import sdk.account.core.ui.base.common.type.FromTag;
import d.k.a.f.q.presenter.BasePresenter;
import sdk.account.core.ui.base.util.AccountStateCleaner;
import sdk.account.core.ui.base.util.DialogUtil;
import sdk.account.core.ui.base.util.EmailValidator;
import sdk.account.core.ui.base.util.ErrorMessages;
import sdk.account.core.ui.base.util.KeyboardUtils;
import sdk.account.core.ui.base.util.RequestManager;
import d.k.a.f.q.r.cache.StringStore;
import lib.accounts.ui.base.core.view.BottomViewActions;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPwdInputPresenter extends BasePresenter<BottomViewActions> {
    /**
     * Set once a validated submit starts and reset by a callback or the dialog timeout; while it
     * is true, submitAccount returns early, so taps during a request are dropped.
     */
    public boolean requesting = false;
    public TimeoutDialog loadingDialog;
    public Country country;
    public StringStore accountReader;
    public boolean supportOversea;
    /**
     * Holds the value from the last onUserInfo; requestCaptcha clears it when the full account
     * differs from lastAccount, so a token is only resent for the same number.
     */
    public String captchaToken = null;
    public SmsCodeRequest captchaClient;
    public Bundle savedBundle;
    public String lastAccount = "";
    /**
     * Default validation pattern is optional leading whitespace then 5 to 15 digits; onCreate and
     * onActivityResult can swap in a country's pattern.
     */
    public String accountPattern = "\\s*[0-9]{5,15}";

    /**
     * On timeout only the flag is reset and the dialog closed; a response arriving later still
     * runs its callback.
     */
    public final TimeoutDialog.DismissListener dialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            requesting = false;
            dialog.dismiss();
        }
    };

    /**
     * Every branch clears the flag and closes the loading dialog first, so the user can submit
     * again.
     */
    public final FullCallback captchaCallback = new FullCallback() {
        @Override
        public void onError(int method, int id, String message) {
            requesting = false;
            dismissLoading();
            // The SMS verify page opens only for errors that isVerifyRequired does not flag; the
            // error dialog is shown in both cases.
            if (!ErrorMessages.isVerifyRequired(id)) {
                openSmsVerifyPage(country, view.getMobileInput());
            }
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, method, id, message));
        }

        @Override
        public void onSuccess() {
            requesting = false;
            dismissLoading();
            openSmsVerifyPage(country, view.getMobileInput());
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onCancel() {
            requesting = false;
            dismissLoading();
            openSmsVerifyPage(country, view.getMobileInput());
        }

        @Override
        public void onUserInfo(ExtendedResponse info) {
            requesting = false;
            dismissLoading();

            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_sms_send_success));

            // Keeping the token makes the next requestCaptcha for the same account call
            // sendSmsWithVerifyType instead of sendSms.
            captchaToken = info.extraInfo;
            openVerifyPage(country, view.getMobileInput());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 241 and result code 1 is ignored outright.
        if (requestCode == 241 && resultCode == 1) {
            return;
        }
        // 17 is the request code the login action passes to navigate, so this is the country
        // picker's result; it is applied only when overseas support is on and expects the Intent
        // to carry a Country under "data".
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            if (supportOversea) {
                //国家列表返回的国家
                Country temp = data.getParcelableExtra("data");
                country = temp;
                view.setAccountName(country.getCountryCode(), country.getCountryName());
                accountPattern = country.getPattern();
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Kept so later navigation to the web view or the other input page reuses the same
        // arguments; the bundle must be non-null, since getBoolean is called on it right away.
        savedBundle = saveInstance;
        accountReader = new StringStore(activity);
        supportOversea = saveInstance.getBoolean("support_oversea_type", false);

        view.setSubmitEnabled(supportOversea);

        // A non-empty stored string becomes a Country with the default digit pattern and is shown
        // in the account name field.
        if (!TextUtils.isEmpty(accountReader.load())) {
            country = new Country("", accountReader.load(), "\\s*[0-9]{5,15}", "");
            view.setAccountName(country.getCountryCode(), country.getCountryName());
            accountPattern = country.getPattern();
        }
    }

    @Override
    public void clearViews() {
        DialogUtil.cancelTimeoutDialog(loadingDialog);
        AccountStateCleaner.clearAccountState();
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handlers are set again on each resume, replacing earlier ones; each runs its action
        // before posting the analytics event.
        view.setSendAction(new Action10() {
            @Override
            public void call() {
                submitAccount();
                SdkFacade.getInstance().postWithSrc("mobileRePwd_getSms_button");
            }
        });

        view.setLoginAction(new Action10() {
            @Override
            public void call() {
                navigate("qihoo_account_select_country", null, 17);
                SdkFacade.getInstance().postWithSrc("mobileRePwd_zone_button");
            }
        });

        view.setOtherWayAction(new Action10() {
            @Override
            public void call() {
                openOtherInput();
                SdkFacade.getInstance().postWithSrc("mobileRePwd_emailReset_button");
            }
        });
    }

    public final void submitAccount() {
        KeyboardUtils.hideKeyboard(activity);
        if (requesting) {
            return;
        }

        final String account = view.getMobileInput();
        // Checks the raw input and the prefix from getMobile against accountPattern; on failure it
        // returns before the flag is set, so nothing needs undoing.
        if (!EmailValidator.validatePhone(activity, account, view.getMobile(), accountPattern)) {
            return;
        }

        requesting = true;
        loadingDialog = RequestManager.getInstance().showLoading(activity, 5,
                dialogListener);
        // The prefix is prepended, e.g. getMobile "+86" and input "1234567" give "+861234567",
        // which checkAccount trims and requestCaptcha uses as both the SMS target and the token
        // key.
        checkAccount(view.getMobile() + account);
    }

    public final void checkAccount(final String account) {
        // On success the flag stays set and control passes to requestCaptcha; any coded error ends
        // the request here.
        ParamRequest checkRequest = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {

            @Override
            public void onDataReceived(DataResponse arg0) {
                requestCaptcha(account);
            }

            @Override
            public void onDataReceivedWithCode(int method, int id, String info, DataResponse response) {
                requesting = false;
                dismissLoading();
                // This error carries a page that has to be opened instead of a message
                if (id == 1040503) {
                    // The cast holds because the parse callback below always builds an
                    // ErrorResponse; title and url are null when the reply had no errdetail
                    // object.
                    ErrorResponse r = (ErrorResponse) response;
                    savedBundle.putString("title", r.errorDetail3.title);
                    savedBundle.putString("url", r.errorDetail3.url);
                    navigateDefault("qihoo_account_web_view", savedBundle);
                    return;
                }
                showErrorToast(method, id, info);
            }
        });
        HashMap<String, String> param = new HashMap<String, String>() {
            {
                put("account", account.trim());
            }
        };
        checkRequest.execute("UserIntf.checkAccount", param, null, null, new ParamRequest.ParamCallback() {

            @Override
            public DataResponse parse(String data) {
                ErrorResponse response = new ErrorResponse();
                response.parse(data);
                return response;
            }
        });
    }

    public final void requestCaptcha(String account) {
        // The client is built once and reused, so its scene, condition and listener are fixed at
        // first use.
        if (captchaClient == null) {
            SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
            builder.setConfig(AppConfig.getInstance());
            builder.setSmsScene("1");
            builder.setCondition("1");
            builder.setListener(captchaCallback);
            captchaClient = builder.build();
        }
        // Example: after a token was stored for "+861234567", a request for "+867654321" drops it
        // and calls plain sendSms.
        if (!account.equals(lastAccount)) {
            lastAccount = account;
            captchaToken = null;
        }
        if (captchaToken != null) {
            captchaClient.sendSmsWithVerifyType(account, captchaToken);
        } else {
            captchaClient.sendSms(account);
        }
    }

    public final void showErrorToast(int method, int error, final String info) {
        String info1 = info;
        // These two codes show the valid-phone string instead of the server text; any other code
        // passes info through unchanged.
        if (error == 1660 || error == 1105) {
            info1 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_findpwd_valid_phone);
        }
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, method, error, info1));
    }

    public final void dismissLoading() {
        DialogUtil.dismissDialog(activity, loadingDialog);
    }

    /**
     * Builds the arguments for the SMS verification page in FINDPASSMS mode, with voice turned
     * off.
     */
    public final void openSmsVerifyPage(Country country, String account) {
        Bundle saved = CaptchaVerifyPresenter.buildLoginArgs(FromTag.FINDPWD, country, account);
        saved.putBoolean("key.need.voice", false);
        saved.putString("qihoo_account_verify_mode", CaptchaVerifyPresenter.VerifyMode.FINDPASSMS.name());
        view.showCaptchaVerify(saved);
    }

    public final void openVerifyPage(Country country, String account) {
        Bundle saved = CaptchaVerifyPresenter.buildLoginArgs(FromTag.FINDPWD, country, account);
        view.showFindPwd(saved);
    }

    public final void openOtherInput() {
        navigateDefault("qihoo_account_find_pwd_other_input", savedBundle);
    }

    /**
     * Reply type for checkAccount that also keeps the errdetail object used when code 1040503 asks
     * for a web page.
     */
    public class ErrorResponse extends DataResponse {
        public ErrorDetail errorDetail3;

        @Override
        public void parseJson(JSONObject data) {
            super.parseJson(data);
            errorDetail3 = new ErrorDetail();
            // optJSONObject returns null for a missing key, and then parse leaves url and title
            // null.
            errorDetail3.parse(data.optJSONObject("errdetail"));
        }

    }

    public class ErrorDetail {
        public String url;
        public String title;

        public void parse(JSONObject data) {
            if (data != null) {
                url = data.optString("jump_to");
                title = data.optString("title");
            }
        }
    }
}
