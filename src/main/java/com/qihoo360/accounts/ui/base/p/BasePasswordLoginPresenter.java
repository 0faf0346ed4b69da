/*
 * Drives password login for an account screen: doLogin validates the view's account, password and
 * any captcha text, then sends a LoginRequest whose outcome arrives in loginResultCallback. Each
 * outcome hides the loading dialog and then shows an error, requests a captcha, routes to email
 * activation or password recovery, or passes the token to startAction. Captcha images are fetched
 * through requestCaptcha, and captchaInfo is the shared state that makes doLogin require captcha
 * input and makes failures refresh the image. Every outcome is also reported as a success or
 * failure event for the current page.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.PasswordValidator;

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

import sdk.log.SdkFacade;
import account.api.CaptchaRequester;
import account.api.LoginRequest;
import app.net.callback.ApiListener;
import app.net.callback.AuthListener;
import app.net.request.AppConfig;
import app.net.model.RawResponse;
import app.net.model.TokenInfo;
import app.account.strings.AccountStrings;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import sdk.account.core.ui.base.util.DialogManager;
import sdk.account.core.ui.base.util.AppInstallUtils;
import sdk.account.core.ui.base.util.LoginCache;
import lib.accounts.ui.base.core.view.BaseViewCallbacks;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasePasswordLoginPresenter<T extends BaseViewCallbacks> extends
        BaseLoginPresenter<T> {

    /**
     * The defaults of these three fields match the fallbacks in onCreate, so they hold the same
     * values before and after an empty bundle is read.
     */
    private String headIconSize = "s";

    private String loginSecType = "bool";

    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Key of the page this presenter serves, taken from the bundle; only two page keys produce
     * tracking events, and null or empty disables tracking.
     */
    private String currentPage;
    protected String findPwdFirstWay;

    // counts failed password attempts; from 2 on, the find-password dialog is offered
    private int failCount = 0;

    protected boolean findPasswordEnterEnable = false;

    /**
     * Set true while a captcha fetch is in flight so repeated triggers do not start overlapping
     * requests; both captchaCallback methods clear it.
     */
    private boolean captchaLoading;
    private RawResponse captchaInfo;
    protected TimeoutDialog captchaTask;

    /**
     * Dialog shown for email activation or dynamic-password results; kept so its own click handler
     * and clearViews can dismiss it.
     */
    protected Dialog errorDialog = null;

    protected Action10 refreshCaptchaCallback = new Action10() {

        @Override
        public void call() {
            requestCaptcha();
        }

    };

    /**
     * Shows a progress dialog of type 9 before starting the fetch; the result reaches
     * captchaCallback, which closes that dialog.
     */
    public void requestCaptcha() {
        if (captchaLoading) return;
        captchaLoading = true;
        captchaTask = RequestManager.getInstance().request(activity, 9, dismissListener);
        CaptchaRequester requester = new CaptchaRequester(activity, AppConfig.getInstance(),
                captchaCallback);
        requester.requestCaptcha();
    }

    private final AuthListener captchaCallback = new AuthListener() {

        // On success the flag is cleared before the image is shown, so a refresh tapped on the new
        // image is not ignored.
        @Override
        public void handleResponse(RawResponse info) {
            captchaLoading = false;
            showCaptcha(info);
            DialogUtil.closeDialog(activity, captchaTask);
        }

        @Override
        public void onStatusCode(int code) {
            captchaLoading = false;
            showErrorMessage(code);
            DialogUtil.closeDialog(activity, captchaTask);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key falls back to its default when missing or empty, so a bundle without these keys
        // gives size "s", sec type "bool" and the full field list.
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        loginSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        currentPage = savedInstanceState
                .getString("qihoo_account_current_page");
        // The value read here is not stored.
        savedInstanceState.getBoolean("qihoo_accounts_account_phone_login_enable", true);
        findPasswordEnterEnable = savedInstanceState.getBoolean(
                "qihoo_account_find_password_enter_enable", false);
        // The second argument is returned only when the key is absent; it decides which recovery
        // screen the forget-password dialog opens.
        findPwdFirstWay = savedInstanceState.getString("qihoo_accounts_account_find_pwd_first_way", "pri_mobile_find_pwd");
    }

    @Override
    public void clearViews() {
        super.clearViews();
        // Both dialogs may still be open when views are cleared, so they are dismissed here along
        // with what the superclass clears.
        DialogUtil.dismissDialog(errorDialog);
        DialogUtil.dismissDialog(captchaTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the view's login button always triggers doLogin of this
        // presenter.
        view.setLoginClickListener(loginCallback);
    }

    private Action10 loginCallback = new Action10() {

        @Override
        public void call() {
            doLogin();
        }
    };

    /**
     * Order matters: the keyboard is hidden first, then the null-view and in-flight guards stop a
     * second tap from sending a duplicate request before any field is read.
     */
    public final void doLogin() {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (requesting) {
            return;
        }

        String username = view.getAccount();
        String password = view.getPassword();

        // Each validator returns false when the input fails its check; the method then stops
        // without sending anything.
        if (!EmailValidator.validate(activity, username)) {
            return;
        }
        if (!PasswordValidator.validate(activity, password)) {
            return;
        }
        // Captcha text is only read once an image has been shown; with no captcha both text and id
        // stay empty strings.
        String captchaText = "";
        if (captchaInfo != null) {
            captchaText = view.getCaptchaInput();
        }
        String captchaId = "";
        // The captcha id is sent only when text was typed, taken from the stored response's
        // contentType.
        if (captchaInfo != null && !TextUtils.isEmpty(captchaText)) {
            captchaId = captchaInfo.contentType;
        }
        if (captchaInfo != null && !EmailCodeValidator.validate(activity, captchaText)) {
            return;
        }
        // The flag is set before the request starts so doLogin ignores taps until the request
        // finishes.
        requesting = true;
        loadingHandle = RequestManager.getInstance().request(activity, 1, dismissListener);
        LoginRequest request = new LoginRequest(activity, AppConfig.getInstance(),
                loginResultCallback);
        request.loginWithPassword(username, password, captchaId, captchaText, headIconSize, loginSecType, userInfoFields);
    }

    private void showErrorMessage(int code) {
        ErrorDialogManager.getInstance().show(activity,
                ErrorMessages.getErrorMessage(activity, 10002, code, ""));
    }

    /**
     * captchaInfo is stored only once the image is shown, so doLogin does not ask for and validate
     * captcha text for an image that could not be shown.
     */
    private void showCaptcha(RawResponse info) {
        // Decodes at full size (sample size 1) in ARGB_8888 and marks the bitmap high density; a
        // failed decode or null bitmap lands in the catch and leaves the previous captcha state as
        // it was.
        byte[] image = info.body;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            view.setCaptcha(bitmap, refreshCaptchaCallback);
            captchaInfo = info;
        } catch (Throwable throwable) {
        }
    }

    private final ApiListener loginResultCallback = new ApiListener() {

        // This callback is treated as a captcha demand: loading is hidden, an image is fetched and
        // "needCaptcha" is reported.
        @Override
        public void onStart() {
            hideLoading();
            requestCaptcha();
            trackLoginFailure(currentPage, "needCaptcha");
        }

        @Override
        public void onKeyValue(String name, String value) {
            hideLoading();
            // With no host value one is built from the account: the prefix joined with the text
            // after the first '@'. An account without '@' gives indexOf -1, so the whole account
            // is used.
            if (TextUtils.isEmpty(value)) {
                String email = view.getAccount();
                value = "http://mail." + email.substring(email.indexOf("@") + 1, email.length());
            }
            LoginCache.setEmailHost(activity, value);
            LoginCache.setEmail(activity, name);
            errorDialog = DialogManager.getInstance().showDialog(activity,
                        new DialogManager.DialogListener() {
                            @Override
                            public void onClick(final Dialog dialog, int which) {
                                DialogUtil.closeDialog(activity, errorDialog);
                                // Any button other than cancel or close goes on to the email
                                // activation screen.
                                if (which != R.id.qihoo_accounts_dialog_cancel &&
                                        which !=R.id.qihoo_accounts_dialog_close) {
                                    showEmailActive();
                                }
                            }
                        }, 1, 10002, 20109, "");
            trackLoginFailure(currentPage, "needEmailActive");
        }

        @Override
        public void onJsonResponse(int status, final String errorMsg, final JSONObject jsonData) {
            hideLoading();
            errorDialog = DialogManager.getInstance().showDialog(activity,
                    new DialogManager.DialogListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            DialogUtil.closeDialog(activity, errorDialog);
                            if (which != R.id.qihoo_accounts_dialog_close && which != R.id.qihoo_accounts_dialog_cancel) {
                                // The download URL is read from jsonData only when the app is not
                                // installed; dismissing the dialog with close or cancel does
                                // nothing further.
                                if (!AppInstallUtils.isAppInstalled(activity)) {
                                    final String url = jsonData.optString("downloadUrl");
                                    AppInstallUtils.openDownloadUrl(activity, url);
                                }
                            }
                        }
                    }, 1, 10000, 155000,
                    errorMsg);
            trackLoginFailure(currentPage, "needDynamicPwd");
        }

        @Override
        public void onComplete() {
            // A wrong captcha consumes the shown image, so a new one is requested before the error
            // message appears.
            hideLoading();
            requestCaptcha();
            ErrorDialogManager.getInstance().show(activity,
                    ResourceUtils.getString(activity,
                            AccountStrings.qihoo_accounts_login_error_captcha));
            trackLoginFailure(currentPage, "wrongCaptcha");
        }

        @Override
        public void onJsonResponseWithCode(int status, int fetchStatus, String message,
                JSONObject jsonData) {
            hideLoading();
            // The image is replaced only when a captcha is showing and the error code is one
            // ErrorMessages does not count as retryable.
            if (captchaInfo != null && !ErrorMessages.isRetryable(fetchStatus)) {
                requestCaptcha();
            }
            // Only code 5009 counts toward failCount. The first such failure makes it 1 and shows
            // nothing; the second makes it 2 and opens the forget-password dialog, and each later
            // one shows it again.
            if (fetchStatus == 5009) {
                failCount++;
                showForgetPwdDialog();
            }
            // failCount is passed on so the shared error handling can take the number of failed
            // attempts into account.
            handleError(status, fetchStatus, message, jsonData, failCount);
            trackLoginFailure(currentPage, message);
        }

        @Override
        public void onTokenReceived(TokenInfo info) {
            String mobile11 = view.getAccount();
            // An account of five characters or fewer, or a null one, masks the token's existing
            // appId; a longer one, such as an 11-digit number, replaces appId with the masked
            // account.
            if (mobile11 == null || mobile11.length() <= 5) {
                info.appId = MaskUtils.mask(info.appId);
            } else {
                info.appId = MaskUtils.mask(view.getAccount());
            }
            // A successful login resets the counter so later failures start again from zero.
            failCount = 0;
            startAction(info);
            trackLoginSuccess(currentPage);
        }

    };

    @Override
    public void onError(int status, int fetchStatus, String message, JSONObject jsonData) {
        super.onError(status, fetchStatus, message, jsonData);
        // Errors reported through the shared path also refresh a shown captcha, so the input
        // always matches a fresh image.
        if(captchaInfo != null){
            requestCaptcha();
        }
    }

    private void showEmailActive() {
        // Caches the text of the view's password field before opening the email activation screen.
        String email = view.getPassword();
        LoginCache.setPassword(activity, email);
        navigateDefault("qihoo_account_register_email_active", null);
    }

    private void showForgetPwdDialog() {
        // The dialog appears only from the second counted failure; which 0 is the find-password
        // button and 1 is cancel.
        if (failCount >= 2) {
            DialogFactory.getInstance().showDialog(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_title_forget_pwd),
                    new DialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog, int which) {
                            if (which == 0) {
                                // With the entry screen enabled, the flag is stored as false in
                                // savedState before opening it; otherwise findPwdFirstWay chooses
                                // the email or the default recovery input screen.
                                if (findPasswordEnterEnable) {
                                    savedState.putBoolean("qihoo_account_show_find_pwd", false);
                                    navigateDefault("qihoo_account_find_password_enter_view", savedState);
                                } else {
                                    if("pri_email_find_pwd".equals(findPwdFirstWay)) {
                                        navigateDefault("qihoo_account_find_pwd_other_input", savedState);
                                    } else{
                                        navigateDefault("qihoo_account_find_pwd_input", savedState);
                                    }
                                }
                                dialog.dismiss();
                            } else if (which == 1) {
                                dialog.dismiss();
                            }
                        }
                    },
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_btn_find_pwd),
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_btn_cancel));

        }
    }

    private void trackLoginFailure(String page, String errMsg) {
        // Empty or null page keys send nothing; the error text goes as the "error" parameter.
        if (TextUtils.isEmpty(page))
            return;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("error", errMsg);
        // Only the account login and phone password login pages map to an event; any other page
        // falls to default and sends nothing.
        switch (page) {
            case "qihoo_account_login_view":
                SdkFacade.getInstance().postWithParams("accountLogin_loginFail_jk", paramsMap);
                break;
            case "qihoo_account_phone_pwd_login_view":
                SdkFacade.getInstance().postWithParams("mobileLogin_loginFail_jk", paramsMap);
                break;
            default:
                break;
        }
    }

    private void trackLoginSuccess(String page) {
        // Same page mapping as trackLoginFailure, but the event is sent without parameters.
        if (TextUtils.isEmpty(page))
            return;
        switch (page) {
            case "qihoo_account_login_view":
                SdkFacade.getInstance().postWithSrc("accountLogin_loginSuccess_jk");
                break;
            case "qihoo_account_phone_pwd_login_view":
                SdkFacade.getInstance().postWithSrc("mobileLogin_loginSuccess_jk");
                break;
            default:
                break;
        }
    }
}
