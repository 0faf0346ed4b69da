/*
 * Runs a password login that needs a picture captcha. onCreate reads the account, country,
 * password and login options from the bundle, then fetches a captcha image, which showCaptchaImage
 * decodes into the view. When the view fires its login callback, submitVerification checks the
 * input, shows a timeout progress dialog and sends a password login whose outcome arrives in
 * loginCallback. A received token goes to a SecurityCheckPresenter, which reports back through
 * onTokenInfo or onError. The requesting and fetchingCaptcha flags block duplicate submits and
 * fetches, and the static errorCount counts wrong-password replies so password recovery can be
 * offered.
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

import sdk.account.core.ui.base.util.MaskUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;

import com.qihoo.cloudisk.R;


import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.model.Country;

import account.api.CaptchaRequester;
import account.api.LoginRequest;
import app.net.request.AppConfig;
import app.net.callback.ApiListener;
import app.net.callback.AuthListener;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import sdk.account.lib.data.store.AccountManager;
import app.account.strings.AccountCallback;
import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import sdk.account.core.ui.base.util.AppInstallUtils;
import sdk.account.lib.ui.base.util.CaptchaLogger;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import sdk.account.core.ui.base.util.DialogManager;
import sdk.account.core.ui.base.util.LoginCache;
import d.k.a.f.q.r.cache.AltStringStore;
import d.k.a.f.q.r.cache.CountryPrefStore;
import d.k.a.f.q.r.cache.PhoneCountry;
import lib.accounts.ui.base.core.view.FragmentLifecycleActions;

import org.json.JSONObject;

public class PwdCaptchaVerifyPresenter extends BasePresenter<FragmentLifecycleActions> implements SecurityCheckPresenter.Callback {

    public AccountCallback callbackListener;

    public String headIconSize = "s";

    public String loginSecType = "bool";

    public String infoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    public boolean requesting = false;
    /**
     * Shared by every instance of this presenter, so it survives re-creating the screen. It is
     * incremented on each 5009 status in onJsonResponseWithCode and reset to zero when a token
     * arrives.
     */
    public static int errorCount;
    public Dialog dialog = null;
    /**
     * Progress dialog from RequestManager. hideLoading and clearViews dismiss it.
     */
    public TimeoutDialog requestHandle;
    /**
     * Holds the last captcha response that decoded and was shown. While it is null, submit sends
     * an empty captcha code and type.
     */
    public RawResponse captchaImage = null;
    /**
     * Set before a captcha request and cleared in both captchaCallback branches, so at most one
     * fetch is pending at a time.
     */
    public boolean fetchingCaptcha = false;

    public String mobile = "";
    public String username = "";
    public String countryCode = "";
    public Country country;
    public String password = "";

    public Bundle arguments;
    public boolean findPwdEnterEnable = false;
    public String findPwdFirstWay;


    public SecurityCheckPresenter verifyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arguments is the same bundle as savedInstanceState. showForgetPwdDialog later writes
        // flags into it and forwards it.
        this.arguments = savedInstanceState;
        try {
            // A missing value or one of another type leaves callbackListener null, so results fall
            // back to finishing the activity with the token.
            callbackListener = (AccountCallback) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        // An exception at any step skips the remaining reads, so later fields keep their initial
        // defaults, but the captcha is still requested below.
        try {
            username = arguments.getString("key.sms.username", "");
            mobile = arguments.getString("key.sms.mobile", "");
            country = arguments.getParcelable("key.sms.country");
            if (country == null) {
                // Falls back to a country resolved from the activity, so countryCode is filled
                // even for username logins.
                country = CountryCodeResolver.resolve(activity);
            }
            countryCode = country.getCountryCode();
            password = arguments.getString("key.sms.pwd", "");
            headIconSize = savedInstanceState.getString("user_head_icon_size");
            if (TextUtils.isEmpty(headIconSize)) {
                headIconSize = "s";
            }
            loginSecType = savedInstanceState.getString("user_login_sec_type");
            if (TextUtils.isEmpty(loginSecType)) {
                loginSecType = "bool";
            }
            infoFields = savedInstanceState.getString("user_info_fields");
            if (TextUtils.isEmpty(infoFields)) {
                infoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }
            findPwdEnterEnable = savedInstanceState.getBoolean("qihoo_account_find_password_enter_enable", false);
            findPwdFirstWay = savedInstanceState.getString("qihoo_accounts_account_find_pwd_first_way", "pri_mobile_find_pwd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestCaptcha();
    }

    @Override
    public void clearViews() {
        DialogUtil.dismiss(dialog);
        DialogUtil.dismiss(requestHandle);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view calls dismissCallback when the user submits, which leads into
        // submitVerification.
        view.setLoginCallback(dismissCallback);
    }

    /**
     * One SecurityCheckPresenter is created lazily and reused. Its results come back to this
     * object's onTokenInfo or onError.
     */
    public void startCaptchaCheck(TokenInfo token) {
        if (verifyTask == null) {
            verifyTask = new SecurityCheckPresenter(activity, this);
        }
        verifyTask.check(token);
    }

    @Override
    public void onLoginSuccess(TokenInfo token) {
    }

    /**
     * A non-empty username takes priority over mobile when recording the login kind. A null token
     * only hides loading. If the caller's callback returns true, it handles the account; otherwise
     * the activity finishes with the token.
     */
    @Override
    public void onTokenInfo(TokenInfo token) {
        if (!TextUtils.isEmpty(username)) {
            AccountManager accountManager = new AccountManager();
            accountManager.setAppKey("APP_KEY_PLACEHOLDER");
            if (token != null && !TextUtils.isEmpty(token.appId)) {
                QihooAccount account = new QihooAccount("noused", token.appId, "noused", "noused", false, null);
                accountManager.save(activity, account);
            }
            AltStringStore altStringStore = new AltStringStore(activity);
            altStringStore.save("default_360");
            new CaptchaLogger(activity).logLogin(username);
            new CaptchaLogger(activity).logAccount("default_360");
        } else if (!TextUtils.isEmpty(mobile)) {
            CountryPrefStore countryPrefStore = new CountryPrefStore(activity);
            PhoneCountry phoneCountry = new PhoneCountry(mobile, country);
            countryPrefStore.save(phoneCountry);
            AltStringStore altStringStore = new AltStringStore(activity);
            altStringStore.save("PhonePwd");
            new CaptchaLogger(activity).logAccount("PhonePwd");
        }
        if (token == null) {
            hideLoading();
        } else if (callbackListener != null && callbackListener.onLoginSuccess(activity, token)) {
            // 通过回调对账户处理
            hideLoading();
        } else {
            hideLoading();
            if (activity != null) {
                activity.finishWithResult(token);
            }
        }
    }

    @Override
    public void onError(int errorCode, int statusCode, String errorMessage, JSONObject response) {
        handleError(errorCode, statusCode, errorMessage, response, 0);
    }

    /**
     * dialogMode is the wrong-password count from onJsonResponseWithCode, while onError passes 0.
     * With restTimes "3", the message becomes the first string plus "3" plus the last string. For
     * 5009 the error dialog appears only while dialogMode is at most 1, so from the second failure
     * on only the forgot-password dialog shows.
     */
    public void handleError(int errorCode, int statusCode, String errorMessage, JSONObject response, int dialogMode) {
        // A callback that returns true has consumed the error, and nothing is shown.
        if (callbackListener != null && callbackListener.onFailure(errorCode, statusCode, errorMessage)) {
            return;
        }
        if (statusCode == 5009 && response != null) {
            int restTimes = -1;
            try {
                // A non-numeric value is caught and stays -1, which keeps the server message.
                restTimes = Integer.parseInt(response.optString("restTimes", "-1"));
            } catch (Exception ignore) {
            }
            if (restTimes <= 5 && restTimes >= 0) {
                errorMessage = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_pwd_error_first)
                        + restTimes + ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_pwd_error_last);
            }
            if (dialogMode <= 1) {
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, errorCode, statusCode, errorMessage));
            }
        }
        if (statusCode != 5009) {
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, errorCode, statusCode, errorMessage));
        }

    }

    @Override
    public void hideLoading() {
        // Clearing requesting here lets the next submitVerification go through.
        requesting = false;
        DialogUtil.dismissDialog(activity, requestHandle);
    }

    /**
     * These keys match the ones onCreate reads back.
     */
    public static Bundle buildArguments(Country country, String mobile, String username, String password) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.pwd", password);
        bundle.putString("key.sms.username", username);
        return bundle;
    }

    /**
     * Does nothing without an activity or while a fetch is pending. The result arrives in
     * captchaCallback.
     */
    public final void requestCaptcha() {
        if (activity == null) {
            return;
        }
        if (fetchingCaptcha) {
            return;
        }
        fetchingCaptcha = true;
        CaptchaRequester requester = new CaptchaRequester(activity, AppConfig.getInstance(), captchaCallback);
        requester.requestCaptcha();
    }


    /**
     * Both paths clear fetchingCaptcha, so the refresh action on the image can fetch again.
     */
    public final AuthListener captchaCallback = new AuthListener() {
        @Override
        public void handleResponse(RawResponse response) {
            fetchingCaptcha = false;
            showCaptchaImage(response);
        }

        @Override
        public void onStatusCode(int code) {
            fetchingCaptcha = false;
            showErrorToast(code);
        }
    };

    public Action10 dismissCallback = new Action10() {
        @Override
        public void call() {
            submitVerification();
        }
    };

    /**
     * On timeout it only resets requesting and closes the dialog, so the user can submit again.
     */
    public final TimeoutDialog.DismissListener dialogCallback = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            requesting = false;
            dialog.dismiss();
        }
    };

    public final ApiListener loginCallback = new ApiListener() {
        @Override
        public void onKeyValue(String key, String value) {
            hideLoading();
            if (TextUtils.isEmpty(value)) {
                value = "http://mail." + username.substring(username.indexOf("@") + 1, username.length());
            }
            LoginCache.setEmailHost(activity, value);
            LoginCache.setEmail(activity, key);
            // Close or cancel only dismisses the dialog. Any other button opens email activation.
            dialog = DialogManager.getInstance().showDialog(activity, new DialogManager.DialogListener() {
                @Override
                public void onClick(Dialog dialog, int button) {
                    DialogUtil.dismissDialog(activity, PwdCaptchaVerifyPresenter.this.dialog);
                    if (button == R.id.qihoo_accounts_dialog_close || button == R.id.qihoo_accounts_dialog_cancel) {
                    } else {
                        openEmailActivation();
                    }
                }
            }, 1, 10002, 20109, "");
        }

        @Override
        public void onJsonResponse(int errno, String error, JSONObject response) {
            hideLoading();
            dialog = DialogManager.getInstance().showDialog(activity, new DialogManager.DialogListener() {
                @Override
                public void onClick(Dialog dialog, int button) {
                    DialogUtil.dismissDialog(activity, PwdCaptchaVerifyPresenter.this.dialog);
                    // The download page opens only for a button other than close or cancel, and
                    // only when AppInstallUtils reports the app as not installed.
                    if (button != R.id.qihoo_accounts_dialog_close && button != R.id.qihoo_accounts_dialog_cancel && !AppInstallUtils.isAppInstalled(activity)) {
                        AppInstallUtils.openDownloadUrl(activity, response.optString("downloadUrl"));
                    }
                }
            }, 1, 10000, 155000, error);
        }

        @Override
        public void onTokenReceived(TokenInfo token) {
            String userInfo;
            // With countryCode "+1" and mobile "5550100", userInfo is "+15550100": 9 characters,
            // longer than 5, so it replaces token.appId before normalizing. Otherwise the token's
            // own appId is kept.
            if (!TextUtils.isEmpty(username)) {
                userInfo = username;
            } else {
                userInfo = countryCode + mobile;
            }
            token.appId = MaskUtils.normalize((TextUtils.isEmpty(userInfo) || userInfo.length() <= 5 ? token.appId : userInfo).trim());
            // A successful login resets the shared wrong-password count.
            errorCount = 0;
            startCaptchaCheck(token);
        }

        // Refreshes the captcha so the next attempt uses a new image, and shows the captcha error
        // message.
        @Override
        public void onComplete() {
            hideLoading();
            requestCaptcha();
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onJsonResponseWithCode(int errorCode, int statusCode, String errorMessage, JSONObject details) {
            hideLoading();
            // The count is raised before showForgetPwdDialog, which needs at least 2. handleError
            // then receives the same count to decide about its own dialog. The activity goes back
            // in every case.
            if (statusCode == 5009) {
                errorCount++;
                showForgetPwdDialog();
            }
            handleError(errorCode, statusCode, errorMessage, details, errorCount);
            activity.goBack();
        }

        // Hides loading and fetches a fresh captcha image.
        @Override
        public void onStart() {
            hideLoading();
            requestCaptcha();
        }
    };

    public final void openEmailActivation() {
        // The password is cached before navigating so the email activation page can use it.
        LoginCache.setPassword(activity, password);
        navigateDefault("qihoo_account_register_email_active", null);
    }

    /**
     * Only from the second counted 5009 onward. The find-password button marks the bundle with
     * be_cover. It then routes to the entry view when that is enabled, to the other-input page
     * when the first way is "pri_email_find_pwd", and otherwise to the find-password input page.
     */
    public final void showForgetPwdDialog() {
        if (errorCount >= 2) {
            DialogFactory.getInstance().showDialog(activity, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_title_forget_pwd), new DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    // 0: find-password button, 1: cancel button
                    switch (which) {
                        case 0: {
                            arguments.putBoolean("qihoo_account_be_cover", true);
                            if (findPwdEnterEnable) {
                                arguments.putBoolean("qihoo_account_show_find_pwd", false);
                                navigateDefault("qihoo_account_find_password_enter_view", arguments);
                            } else if ("pri_email_find_pwd".equals(findPwdFirstWay)) {
                                navigateDefault("qihoo_account_find_pwd_other_input", arguments);
                            } else {
                                navigateDefault("qihoo_account_find_pwd_input", arguments);
                            }

                            dialog.dismiss();
                            break;
                        }
                        case 1:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }, ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_btn_find_pwd),
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_btn_cancel));
        }
    }

    /**
     * Shows the progress dialog and marks requesting, as submit does, but sends no request here.
     */
    @Override
    public void onDismiss2() {
        requesting = true;
        requestHandle = RequestManager.getInstance().request(activity, 1, dialogCallback);
    }


    /**
     * Returns without sending when there is no view, a request is in flight, or EmailValidator
     * rejects the account. The captcha code is read only once an image has been shown, and its
     * type is sent only with a non-empty code.
     */
    public final void submitVerification() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (requesting) {
            return;
        }
        // This local username and password shadow the fields. The account may be countryCode plus
        // mobile.
        String username = getLoginAccount();
        String password = this.password;
        if (!EmailValidator.validate(activity, username)) {
            return;
        }
        String captchaCode = "";
        if (captchaImage != null) {
            captchaCode = view.getVerifyCode();
        }
        String captchaType = "";
        if (captchaImage != null && !TextUtils.isEmpty(captchaCode)) {
            captchaType = captchaImage.contentType;
        }
        if (captchaImage != null && !EmailCodeValidator.isValid(activity, captchaCode)) {
            return;
        }
        // requesting stays true until hideLoading or the dialog timeout clears it.
        requesting = true;
        requestHandle = RequestManager.getInstance().request(activity, 1, dialogCallback);
        LoginRequest loginRequest = new LoginRequest(activity, AppConfig.getInstance(), loginCallback);
        loginRequest.loginWithPassword(username, password, captchaType, captchaCode, headIconSize, loginSecType, infoFields);
    }

    public final String getLoginAccount() {
        // A non-empty username wins. Otherwise countryCode and mobile are joined and trimmed.
        return TextUtils.isEmpty(username) ? (countryCode + mobile).trim() : username;
    }

    public final void showErrorToast(int code) {
        // Reports the captcha fetch status under error code 10002 with an empty message.
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, 10002, code, ""));
    }

    public final void showCaptchaImage(RawResponse response) {
        // Stored only once the image is shown, so an image that fails to decode does not make
        // submit read and validate a captcha code.
        byte[] buffer = response.body;
        // If decoding fails, the null bitmap throws, the error is swallowed and the view keeps its
        // previous image.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 1 decodes the image at full resolution.
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);//设置dpi
            view.setCaptchaImage(bitmap, new Action10() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
            captchaImage = response;
        } catch (Throwable ignore) {
        }
    }

}
