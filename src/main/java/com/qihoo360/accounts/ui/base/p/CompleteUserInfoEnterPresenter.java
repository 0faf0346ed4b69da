/*
 * Offers a user who signed in through a social platform three choices: skip completing their
 * details, or open a phone or email input page. onCreate reads the token, open id and platform
 * from a bundle of the shape built by buildSubpageBundle, hides the skip button when info is
 * mandatory, and keeps the bundle for later navigation. Skipping calls login("1"), which posts
 * oauthLoginNew with is_authorize set. oauthCallback passes the user info to
 * SecurityCheckPresenter when the response has no access token; otherwise it sets needSetInfo and
 * closes the dialog. The sending flag and its timeout dialog block a second login while one is
 * pending.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import d.k.a.f.q.presenter.Action10;


import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import sdk.log.SdkFacade;
import account.api.ParamRequest;
import account.api.WeakPwdChecker;
import app.net.callback.DataCallback;
import app.net.callback.FailureCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import d.k.a.f.q.presenter.SecurityCheckPresenter;
import d.k.a.f.q.r.cache.AltStringStore;
import lib.accounts.ui.base.core.view.CaptchaViewActions;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEnterPresenter extends BaseLoginPresenter<CaptchaViewActions> {

    /**
     * 用来控制显隐跳过按钮
     */
    public static String SHOW_JUMP_KEY = "key_is_show_jump";

    private SecurityCheckPresenter submitHelper;

    private String headIconSize = "s";

    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String accessToken;
    private String openId;
    private String socializeSetUserInfo;
    private String platformName;
    private String verifyToken;
    
    /**
     * Set once a response carries an access token; after that, a login with skip "0" runs
     * WeakPwdChecker before posting again.
     */
    private boolean needSetInfo = false;

    /**
     * 正在提交
     */
    private boolean sending;

    private TimeoutDialog pendingSendRequest;
    /**
     * On timeout, clearing sending lets the user retry even if no callback arrives.
     */
    private final TimeoutDialog.DismissListener dismissListener3 = new TimeoutDialog.DismissListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            sending = false;
        }
    };

    private final DataCallback oauthCallback = new DataCallback() {

        @Override
        public void onDataReceived(DataResponse obj) {
            // Clears sending on every parsed response; the wait dialog stays open on the
            // security-check path.
            sending = false;
            LoginTokenInfo response = (LoginTokenInfo) obj;
            if (TextUtils.isEmpty(response.getAccessToken())) {
                TokenInfo info = response.getUserInfo();
                // When verifyToken is empty, appId takes the nickname, or the username if the
                // nickname is empty; otherwise it is "".
                info.appId = (TextUtils.isEmpty(verifyToken)) ? ((TextUtils.isEmpty(info.nickname)) ? info.username : info.nickname) : "";
                info.platform = platformName;
                new AltStringStore(activity).save(platformName);
                if (submitHelper == null) {
                    submitHelper = new SecurityCheckPresenter(activity, CompleteUserInfoEnterPresenter.this);
                }
                submitHelper.check(info);
            } else {
            	needSetInfo = true;
                cancelSending();
            }
        }

        @Override
        public void onDataReceivedWithCode(int errno, int subCode, String message, DataResponse response) {
            cancelSending();
            handleError(errno, subCode, message, null, 0);
        }
    };
    /**
     * The bundle passed to onCreate; both navigation actions change it in place and pass it on, so
     * SHOW_JUMP_KEY stays false once either has run.
     */
    private Bundle savedBundle;

    private void oauthLogin(Map<String, String> params) {
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), oauthCallback);
        request.execute("CommonAccount.oauthLoginNew", params, null, null, new ParamRequest.ParamCallback() {

            @Override
            public DataResponse parse(String resultStr) {
                LoginTokenInfo response = new LoginTokenInfo();
                if (response.parse(resultStr)) {
                    return response;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Posts the OAuth login with the given skip_fill value; it does nothing if the view is gone or
     * a login is already pending.
     */
    private void login(String skip) {
        KeyboardUtils.hideKeyboard(activity);
        if (view == null) {
            return;
        }
        if (sending) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skip);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        // The dialog starts before the branch, so it covers both the weak-password check and the
        // direct request.
        startSending();
        final Map<String, String> tmpParams = params;
        // Example: login("1") always takes the else branch and adds is_authorize=1; only "0" after
        // needSetInfo goes through the checker.
        if (needSetInfo && skip.equals("0")) {
            new WeakPwdChecker(activity, AppConfig.getInstance(), new FailureCallback() {

                @Override
                public void onSuccess() {
                    // On success it sends the same map, without is_authorize.
                    oauthLogin(tmpParams);
                }

                @Override
                public void onFailure(int faileCode, int finaceStatus, String response) {
                    // Failure closes the dialog and shows a formatted error; no login request is
                    // sent.
                    sending = false;
                    cancelSending();
                    ErrorDialogManager.getInstance().show(
                            activity,
                            ErrorMessages.format(activity, faileCode, finaceStatus, response));
                }
            });
        } else {
            tmpParams.put("is_authorize", "1");
            oauthLogin(tmpParams);
        }
    }

    private void bindCallbacks() {
        view.setBindPhoneClickListener(new Action10() {
            @Override
            public void call() {
            	// The skip action starts the login and logs "supply_skip_button".
            	login("1");
            	SdkFacade.getInstance().postWithSrc("supply_skip_button");
            }
        });

		view.setPhoneClickListener(new Action10() {
		    @Override
		    public void call() {
                savedBundle.putBoolean(SHOW_JUMP_KEY, false);
		        navigate("qihoo_account_complete_user_input", savedBundle, 17);
		        SdkFacade.getInstance().postWithSrc("supply_mobile_button");
		    }
		
		});
		
		view.setEmailClickListener(new Action10() {
		    @Override
		    public void call() {
                savedBundle.putBoolean(SHOW_JUMP_KEY, false);
		        navigate("qihoo_account_complete_user_email_input", savedBundle, 17);
		        SdkFacade.getInstance().postWithSrc("supply_email_button");
		    }
		
		});
    
    
    }

    /**
     * Public so that both the callbacks and outside callers can close the wait dialog and clear
     * the flag.
     */
    public void cancelSending() {
        sending = false;
        DialogUtil.dismiss(activity, pendingSendRequest);
    }

    public void startSending() {
        sending = true;
        pendingSendRequest = RequestManager.getInstance().showDialog(activity, 9, dismissListener3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    }

    
    

    /**
     * The bundle is read without a null check and kept for navigation, so it must be present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryCodeResolver.resolve(activity);
        bindCallbacks();
        accessToken = savedInstanceState.getString("_quc_subpage_access_token");
        openId = savedInstanceState.getString("_quc_subpage_open_id");
        platformName = savedInstanceState.getString("_quc_subpage_platform_name");
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Example: "socialize_login_set_userinfo" equal to "2", or "_quc_subpage_must_set_info"
        // true, hides the skip button; otherwise it stays visible.
        int visibility = View.VISIBLE;
        socializeSetUserInfo = savedInstanceState.getString("socialize_login_set_userinfo");
        if ("2".equals(socializeSetUserInfo)) {
            visibility = View.GONE;
        }
        if(savedInstanceState.getBoolean("_quc_subpage_must_set_info", false)) {
            visibility = View.GONE;
        }
        view.setBindPhoneVisibility(visibility);


        // Stored after bindCallbacks, which is fine because the listeners read it only when
        // clicked.
        savedBundle = savedInstanceState;
    }

    @Override
    public void clearViews() {
        DialogUtil.destroy(pendingSendRequest);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Writes the four keys that onCreate reads; head size and fields are left out, so onCreate
	 * falls back to "s" and the default field list.
	 */
	public static Bundle buildSubpageBundle(String accessToken, String openId, boolean must, String platformName) {
		Bundle bundle = new Bundle();
		bundle.putString("_quc_subpage_access_token", accessToken);
		bundle.putString("_quc_subpage_open_id", openId);
		bundle.putString("_quc_subpage_platform_name", platformName);
		bundle.putBoolean("_quc_subpage_must_set_info", must);
		return bundle;
	}
}
