/*
 * Completes an OAuth login on a page where the user gives a mobile number, an SMS or voice code
 * and sometimes a password. onCreate reads the OAuth token, platform, country, captcha values and
 * mobile from the arguments, asks the view to start code entry, and asks the server whether the
 * number already has an account. The result sets captchaRequired, which shows the password field
 * and makes the login step validate and weak-check the password. Codes are requested through
 * sendCaptcha, whose callback stores the returned verify token or opens the picture-captcha page.
 * sendSmsCode builds the login parameters for oauthLogin, whose callback passes the token info to
 * SecurityCheckPresenter. The captchaSending and smsLoading flags block duplicate requests until a
 * dismiss method or dialog timeout clears them.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.base.common.util.PasswordHasher;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.PasswordValidator;

import sdk.account.core.ui.base.util.EmailCodeValidator;

import sdk.account.core.ui.base.util.EmailValidator;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import sdk.account.core.ui.base.util.MaskUtils;

import sdk.account.core.ui.base.common.type.FromTag;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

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
import sdk.net.ResponseType;
import app.account.strings.AccountStrings;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.r.cache.AltStringStore;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;
import lib.accounts.ui.base.core.view.SessionViewActions;
import d.k.a.f.q.presenter.SecurityCheckPresenter;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoPresenter extends BaseLoginPresenter<SessionViewActions> {
    public String accessToken;
    public String openId;
    /**
     * Defaults that onCreate restores whenever the arguments leave these values null or empty.
     */
    public String headIconSize = "s";
    public String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    public String platformName;
    /**
     * True from the start of sendCaptcha until dismissCaptchaDialog or the captcha dialog timeout;
     * while set, sendCaptcha returns at once.
     */
    public boolean captchaSending;
    /**
     * Set while the account-exist request is in flight so checkAccountExist cannot start a second
     * one; both callback methods clear it.
     */
    public boolean checkingAccount = false;
    /**
     * When true, the view shows the password input, and sendSmsCode requires a valid password and
     * runs the weak-password check before logging in.
     */
    public boolean captchaRequired = false;
    /**
     * Set by showSmsLoading and cleared by dismissSmsLoading, the dialog timeout or the login
     * callback; while set, sendSmsCode does nothing.
     */
    public boolean smsLoading;
    /**
     * Whether the last sendCaptcha asked for a voice code; it chooses the success message and is
     * passed to the captcha page.
     */
    public boolean voiceRequest = false;
    public String captchaSc;
    public String captchaUc;
    /**
     * Starts as the value from the previous page and is replaced by extraInfo after each
     * successful code send; it is sent as both the send argument and the "vt" login parameter.
     */
    public String verifyToken;
    public TimeoutDialog smsDialog;
    public TimeoutDialog captchaDialog;
    public Country country;
    public String countryCode;
    public String mobile;
    /**
     * Decides whether submit first offers the SMS or voice choice, and is passed to the SMS code
     * check.
     */
    public boolean voiceCodeEnabled = false;

    /**
     * Created on the first successful login response and reused for later ones.
     */
    public SecurityCheckPresenter accountPresenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 14 is handled, and only while a view is attached; the result code and
        // data are not read.
        if (requestCode == 14 && view != null) {
            view.sendSmsCode();
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        registerViewCallbacks();
        // args is used without a null check, so onCreate needs a non-null Bundle.
        accessToken = args.getString("_quc_subpage_access_token");
        openId = args.getString("_quc_subpage_open_id");
        platformName = args.getString("_quc_subpage_platform_name");
        headIconSize = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Field list fallback order: oauth_user_info_fields, then user_info_fields, then the
        // built-in default list.
        userInfoFields = args.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = args.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // Without a country in the arguments, the resolver's default country is used, so country
        // and countryCode are both set after this block.
        if (args.getParcelable("key.sms.country") != null) {
            country = args.getParcelable("key.sms.country");
            countryCode = country.getCountryCode();
        } else {
            country = CountryCodeResolver.getDefaultCountry(activity);
            countryCode = country.getCountryCode();
        }
        //从前一页面获取图片校验信息
        captchaUc = args.getString("key.sms.captcha_uc");
        captchaSc = args.getString("key.sms.captcha_sc");
        verifyToken = args.getString("key.sms.vt");
        // The "" default means mobile is never null, so the concatenations below never contain
        // "null".
        mobile = args.getString("key.sms.mobile", "");

        voiceCodeEnabled = args.getBoolean("qihoo_account_voice_code_enable", false);

        // The view is asked to start code entry before the account check is sent, so the check's
        // answer can arrive after the page is already showing.
        view.sendSmsCode();
        //检测账号是否存在（是否有注册过）
        checkAccountExist();
    }

    @Override
    public void clearViews() {
        // Both dialogs are released before the base class clears the view.
        DialogUtil.release(smsDialog);
        DialogUtil.release(captchaDialog);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void registerViewCallbacks() {
        // With voice codes enabled the user first chooses SMS or voice; otherwise an SMS code is
        // requested directly.
        view.setSubmitListener(new Action10() {
            @Override
            public void call() {
                if (voiceCodeEnabled) {
                    showSmsVoiceDialog();
                } else {
                    sendCaptcha(false);
                }

            }
        });
        // Passes "0" so sendSmsCode validates the number, code and password and adds them to the
        // login parameters.
        view.setLoginCallback(new Action10() {
            @Override
            public void call() {
                sendSmsCode("0");
            }
        });
    }

    public final void checkAccountExist() {
        // Skips the check while one is running, after the view is released, or without a country.
        if (checkingAccount || view == null || country == null) {
            return;
        }
        // For an invalid number no request is made, so captchaRequired keeps its current value.
        if (!EmailValidator.isMobileValid(activity, mobile, country.getPattern())) {
            return;
        }
        checkingAccount = true;
        //将用户的账号发送给后台，根据返回的结果更新界面
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse response) {
                checkingAccount = false;
                if (response.errorCode == 0) {
                    captchaRequired = true;
                } else {
                    captchaRequired = false;
                }
                if (view != null) {
                    view.showPasswordInput(captchaRequired);
                }
            }

            @Override
            public void onDataReceivedWithCode(int code, int errno, String error, DataResponse response) {
                checkingAccount = false;
                // Only errno 1037 sets captchaRequired to false and updates the view; any other
                // error code leaves the flag and the view unchanged.
                if (errno != 1037) {
                    return;
                }
                captchaRequired = false;
                if (view != null) {
                    view.showPasswordInput(captchaRequired);
                }
            }
        });
        request.requestWithKeys("CommonAccount.checkAccountExist", new HashMap<String, String>() {
            {
                // The account is the country code followed directly by the number, with no
                // separator.
                put("account", country.getCountryCode() + mobile);
                put("type", "2");
            }
        }, null, null, ResponseType.RESPONSE_STRING);
    }

    //发送短信验证码
    public final void sendCaptcha(boolean voice) {
        KeyboardUtils.hideSoftInput(activity);
        //当view释放以后，就不要做什么处理了
        if (view == null) {
            return;
        }
        //如果当前短信验证码正在发送，那么就直接不做处理
        if (captchaSending) {
            return;
        }
        // Stored once no send is in flight, since captchaCallback and openCaptchaVerify read it.
        voiceRequest = voice;
        //判断国家代码时候有效，如果为空，这说明有问题了
        if (country == null) {
            return;
        }
        //判断当前输入的手机号格式是否符合规范
        if (!EmailValidator.checkMobile(activity, mobile, countryCode, country.getPattern())) {
            return;
        }
        //开始发送验证码了，发送验证码状态设置为true且显示一个loading对话框
        captchaSending = true;
        captchaDialog = RequestManager.getInstance().createDialog(activity, 4, captchaDialogListener);
        SmsCodeRequest.SmsCodeBuilder builder = new SmsCodeRequest.SmsCodeBuilder(activity);
        builder.setConfig(AppConfig.getInstance());
        builder.setSmsScene("12");
        builder.setCondition("0");
        builder.setListener(captchaCallback);
        SmsCodeRequest request = builder.build();
        request.setVoice(voiceRequest);
        //将短信验证码请求发送到后台
        request.sendSmsCode(country.getCountryCode() + mobile, captchaSc, captchaUc, verifyToken);
    }

    //发送oauth请求
    public final void oauthLogin(Map<String, String> params) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), oauthLoginCallback);
        request.execute("CommonAccount.oauthLoginNew", params, null, null, new ParamRequest.ParamCallback() {
            @Override
            public DataResponse parse(String response) {
                LoginTokenInfo info = new LoginTokenInfo();
                if (info.parse(response)) {
                    return info;
                }
                return null;
            }
        });
    }

    public final void dismissCaptchaDialog() {
        // The flag is cleared before the dialog is dismissed so another code can be requested.
        captchaSending = false;
        DialogUtil.dismiss(activity, captchaDialog);
    }

    public void dismissSmsLoading() {
        smsLoading = false;
        DialogUtil.dismiss(activity, smsDialog);
    }

    //根据输入的短信验证码完成登录
    public final void sendSmsCode(String skipFill) {
        KeyboardUtils.hideSoftInput(activity);
        if (view == null) {
            return;
        }
        if (smsLoading) {
            return;
        }
        if (country == null) {
            return;
        }
        // Platform, skip_fill, token, openid, head type and fields are always sent; the mobile,
        // code, password and vt entries are added only when skipFill is "0".
        final Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        // skipFill must not be null, since equals is called on it.
        if (skipFill.equals("0")) {
            if (!EmailValidator
                    .checkMobile(activity, mobile, countryCode, country
                            .getPattern())) {
                return;
            }
            //短信验证码校验
            String smsCode = view.getSmsCode();
            if (!EmailCodeValidator.checkSmsCode(activity, smsCode, voiceCodeEnabled)) {
                return;
            }
            String password = view.getPassword();
            // Without captchaRequired, no password check runs, and the password is still sent
            // below when the user typed one.
            if (captchaRequired) {
                if (!PasswordValidator.checkPassword(activity, password)) {
                    return;
                }
            }

            params.put("mobile", country.getCountryCode() + mobile);
            if (!TextUtils.isEmpty(password)) {
                // Only the hashed password enters the parameters.
                params.put("password", PasswordHasher.hash(password));
            }
            params.put("smscode", smsCode);
            if (!TextUtils.isEmpty(verifyToken)) {
                params.put("vt", verifyToken);
            }
        }
        // The loading dialog appears before either path; failure paths close it through
        // dismissSmsLoading.
        showSmsLoading();
        if (captchaRequired && skipFill.equals("0")) {
            WeakPwdChecker pwdChecker = new WeakPwdChecker(activity,
                    AppConfig.getInstance(), new FailureCallback() {

                @Override
                public void onSuccess() {
                    oauthLogin(params);
                }

                @Override
                public void onFailure(int code, int errno, String error) {
                    smsLoading = false;
                    dismissSmsLoading();
                    ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, code, errno, error));
                }
            });
            // The password is read from the view again, and the number is passed without its
            // country code.
            pwdChecker.checkWeakPwd(mobile, view.getPassword());
        } else {
            oauthLogin(params);
        }
    }

    /**
     * On timeout the dialog closes and captchaSending is cleared so the user can request a code
     * again.
     */
    public final TimeoutDialog.DismissListener captchaDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            captchaSending = false;
        }
    };

    public void showSmsLoading() {
        smsLoading = true;
        smsDialog = RequestManager.getInstance().createDialog(activity, 9,
                smsDialogListener);
    }

    public final TimeoutDialog.DismissListener smsDialogListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            smsLoading = false;
        }
    };

    /**
     * Receives the oauthLoginNew result parsed as LoginTokenInfo.
     */
    public final DataCallback oauthLoginCallback = new DataCallback() {
        @Override
        public void onDataReceived(DataResponse data) {
            smsLoading = false;
            LoginTokenInfo info = (LoginTokenInfo) data;
            // An empty access token leads to the security check with the returned user info; a
            // non-empty one instead sets captchaRequired, shows the password field and closes the
            // loading dialog.
            if (TextUtils.isEmpty(info.getAccessToken())) {
                TokenInfo tokenInfo = info.getUserInfo();
                String number = countryCode + mobile;
                // With no mobile the display name is the nickname, or the username when the
                // nickname is empty; for example nickname "" and username "abc" give "abc".
                // Otherwise it is the masked country code plus number.
                tokenInfo.appId = TextUtils.isEmpty(mobile) ? TextUtils.isEmpty(tokenInfo.nickname) ?
                        tokenInfo.username : tokenInfo.nickname : MaskUtils.mask(number);
                tokenInfo.platform = platformName;
                AltStringStore prefUtil = new AltStringStore(activity);
                prefUtil.save(platformName);
                if (accountPresenter == null) {
                    accountPresenter = new SecurityCheckPresenter(activity,
                            CompleteUserInfoPresenter.this);
                }
                accountPresenter.check(tokenInfo);
            } else {
                captchaRequired = true;
                if (view != null) {
                    view.showPasswordInput(captchaRequired);
                }
                dismissSmsLoading();
            }
        }

        @Override
        public void onDataReceivedWithCode(int errCode, int errno, String error, DataResponse data) {
            // Errors close the loading dialog first, then go to the shared handleError.
            dismissSmsLoading();
            handleError(errCode, errno, error, null, 0);
        }
    };

    public final void showVoiceCodeDialog() {
        DialogFactory.getInstance().showDialog(activity,
                // 设置标题
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_title),
                // 设置内容
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_content),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // Button 0 closes the dialog and requests a voice code; button 1 only
                        // closes it.
                        switch (which) {
                            case 0: {
                                dialog.dismiss();
                                sendCaptcha(true);
                                break;
                            }
                            case 1: {
                                dialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }, // 设置回调

                // 确定按钮
                ResourceUtils
                        .getString(activity,
                                AccountStrings.qihoo_accounts_dialog_voice_right),

                // 取消按钮
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_voice_left));
    }

    public final FullCallback captchaCallback = new FullCallback() {

        @Override
        public void onError(int code, int errno, String error) {
            dismissCaptchaDialog();
            ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity, code, errno, error));
        }

        @Override
        public void onSuccess() {
            // After the dialog closes, the picture-captcha page opens and the captcha error
            // message is shown.
            dismissCaptchaDialog();
            openCaptchaVerify(country, mobile);
            ErrorDialogManager.getInstance().show(activity, ResourceUtils.getString(activity, AccountStrings
                    .qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onCancel() {
            dismissCaptchaDialog();
            openCaptchaVerify(country, mobile);
        }

        @Override
        public void onUserInfo(ExtendedResponse data) {
            dismissCaptchaDialog();
            if (voiceRequest) {
                ErrorDialogManager.getInstance().show(activity,
                        ResourceUtils.getString(activity, AccountStrings
                                .qihoo_accounts_toast_voice_send_success));
            } else {
                ErrorDialogManager.getInstance().show(activity,
                        ResourceUtils.getString(activity, AccountStrings
                                .qihoo_accounts_toast_sms_send_success));
            }
            // The server's extraInfo becomes the verify token for the next code send and the
            // login's "vt" parameter.
            CompleteUserInfoPresenter.this.verifyToken = data.extraInfo;
            if (null != view) {
                view.sendSmsCode();
            }

        }
    };

    /**
     * 显示短信验证码提示弹框
     */
    public final void showSmsVoiceDialog() {
        DialogFactory.getInstance().showDialog(activity,
                // 设置标题
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_title),
                // 设置内容
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_content),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // Button 0 requests an SMS code; button 1 opens the voice-code
                        // confirmation, whose own button 0 sends a voice code.
                        switch (which) {
                            case 0: {
                                dialog.dismiss();
                                sendCaptcha(false);
                                break;
                            }
                            case 1: {
                                dialog.dismiss();
                                showVoiceCodeDialog();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }, // 设置回调

                // 确定按钮
                ResourceUtils
                        .getString(activity,
                                AccountStrings.qihoo_accounts_dialog_sms_voice_right),

                // 取消按钮
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_sms_voice_left));
    }

    /**
     * 打开图形验证码
     */
    public final void openCaptchaVerify(Country country, String number) {
        // The bundle also carries whether the last request asked for a voice code, taken from
        // voiceRequest as set by sendCaptcha.
        Bundle args = CaptchaVerifyPresenter.buildLoginArgs(FromTag.COMPLETE_INFO, country, number);
        args.putBoolean("key.source.verify", true);
        args.putBoolean("key.need.voice", voiceRequest);
        view.prepareArguments(args);
    }
}
