/*
 * Turns a finished third-party authorization into a server call and reports the outcome through
 * OAuthCallback. The constructor reads request options from a Bundle. onComplete then takes one of
 * two paths: it exchanges the platform's user data for a login through
 * CommonAccount.oauthLoginNew, or, when the bind flag is set, sends the stored Q and T values with
 * the platform data through UserInfo.bindThird. Subclasses supply only the platform-specific
 * request parameters and the action code used for platform-side errors. Login outcomes and
 * authorization failures are also counted per platform in AccountStats, while bind results go only
 * to the callback.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.AccountStats;
import com.qihoo360.accounts.api.http.AccountRequest;
import com.qihoo360.accounts.api.http.callback.ApiCallback;
import com.qihoo360.accounts.api.http.core.ApiConfig;
import com.qihoo360.accounts.api.http.core.response.ApiError;
import com.qihoo360.accounts.ui.base.oauth.result.TokenResult;
import com.qihoo360.accounts.ui.base.oauth.result.UserBindInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登陆 通用处理方法
 */
public abstract class BaseOAuthLogin implements AuthListener {
    /**
     * Sent as skip_fill on login; readArguments sets it to "1" only when the argument is exactly
     * "1", so null, empty or any other value yields "0".
     */
    private String skipFill = "0";
    /**
     * Replaced from the arguments unless missing or empty. It is handed to onLoginNeedBind unchanged.
     */
    private String showView = "2";

    /**
     * Sent as head_type; falls back to "s" when the argument is missing or empty.
     */
    private String headIconSize = "s";

    /**
     * e.g. qid,username,mobile
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Used only to build the AccountRequest instances in onComplete.
     */
    private Context context;

    /**
     * When null, onComplete, onError and onCancel all return at once, so no request is sent and
     * nothing is reported.
     */
    private OAuthCallback callback;

    /**
     * Chooses between the login request and the bind request in onComplete; false unless the
     * bundle sets it.
     */
    private boolean bindLogic = false;
    /**
     * Sent only with the bind request, under keys Q and T in the request's separate map; left null
     * when the bundle lacks them.
     */
    private String qihooQ;
    private String qihooT;

    /**
     * The bundle must be non-null, since readArguments calls it directly.
     */
    public BaseOAuthLogin(Context context, Bundle args, OAuthCallback callback) {
        this.context = context;
        readArguments(args);
        this.callback = callback;
    }

    private void readArguments(Bundle bundle) {
        // Each option replaces its field initializer on construction; the empty checks restore the
        // defaults when a key is absent or empty.
        headIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        // Field list lookup order: oauth_user_info_fields first, then user_info_fields, then the
        // built-in default list.
        userInfoFields = bundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = bundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // This local shadows the field, hence the explicit this.skipFill assignment below.
        String skipFill = bundle.getString("socialize_login_set_userinfo");
        showView = bundle.getString("socialize_login_set_userinfo_showview");
        if (TextUtils.isEmpty(showView)) {
            showView = "2";
        }

        this.skipFill = "1".equals(skipFill) ? "1" : "0";
        bindLogic = bundle.getBoolean("key.is.bind.logic", false);
        qihooQ = bundle.getString("qihoo_account_q");
        qihooT = bundle.getString("qihoo_account_t");
    }

    @Override
    public void onComplete(final String platform, final int action, Map<String, String> userData) {
        if (callback == null) {
            return;
        }
        // Fired before any request, for both login and bind, so the caller hears of it while the
        // server call runs.
        callback.onAuthStart(platform, action, userData);
        if (!bindLogic) {
            // The cast in onSuccess relies on the parser at the end of this request producing a
            // TokenResult.
            AccountRequest apiRequest = new AccountRequest(context, ApiConfig.getDefault(), new ApiCallback() {
                @Override
                public void onSuccess(ApiError result) {
                    TokenResult tokenResult = (TokenResult) result;
                    String accessToken = tokenResult.getAccessToken();
                    String openId = tokenResult.getOpenId();
                    // A non-empty access token from token_info sends the caller to onLoginNeedBind
                    // with the token, open id, must flag and showView. Only an empty one is
                    // treated as a finished login and counted as a success.
                    if (!TextUtils.isEmpty(accessToken)) {
                        callback.onLoginNeedBind(accessToken, openId, tokenResult.isMustBind(), platform, showView);
                    } else {
                        callback.onLoginSuccess(platform, tokenResult.getUserData());
                        reportLoginSuccess(platform);
                    }
                }

                @Override
                public void onError(int action, int errorCode, String errorMsg, ApiError result) {
                    callback.onLoginError(action, errorCode, errorMsg);
                    reportLoginFail(platform, errorMsg);
                }
            });
            // Fixed options go in first and the buildParams output is merged last, so a subclass
            // key with the same name, such as platform, would replace the fixed value. buildParams
            // must not return null here, as HashMap.putAll rejects null.
            Map<String, String> params = new HashMap<>();
            params.put("platform", platform);
            params.put("skip_fill", skipFill);
            params.put("head_type", headIconSize);
            params.put("fields", userInfoFields);
            params.put("is_authorize", "1");
            params.putAll(this.buildParams(userData));
            apiRequest.request("CommonAccount.oauthLoginNew", params, null, null, new AccountRequest.ApiResponseParser() {
                @Override
                public ApiError parse(String content) {
                    TokenResult result = new TokenResult();
                    // Content that TokenResult cannot parse yields null instead of a partial
                    // result.
                    if (!result.parse(content)) {
                        return null;
                    }
                    return result;
                }
            });
        } else {
            AccountRequest apiRequest = new AccountRequest(context, ApiConfig.getDefault(), new ApiCallback() {

                @Override
                public void onSuccess(ApiError result) {
                    callback.onBindSuccess(platform);
                }

                @Override
                public void onError(int action, int errorCode, String errorMsg, ApiError result) {
                    // 5049 is the server code that routes to onThirdBindNeeded. The error result
                    // is cast to UserBindInfo, which the parser below produces, to pull out the
                    // nickname, mobile, bind uid and bind qid.
                    if (errorCode == 5049) {
                        UserBindInfo bindInfo = (UserBindInfo) result;
                        callback.onThirdBindNeeded(platform, bindInfo.getNickname(), bindInfo.getMobile(), bindInfo.getBindUid(), bindInfo.getBindQid());
                    } else {
                        callback.onBindError(action, errorCode, errorMsg);
                    }
                }
            });
            // The bind request sends only the platform plus the subclass parameters; skip_fill,
            // head_type and fields apply to login alone.
            Map<String, String> params = new HashMap<>();
            params.put("platform", platform);
            params.putAll(this.buildParams(userData));
            // The Q and T values go in the third argument, separate from the form parameters.
            apiRequest.request("UserInfo.bindThird", params, new HashMap<String, String>() {
                {
                    put("Q", qihooQ);
                    put("T", qihooT);
                }
            }, null, new AccountRequest.ApiResponseParser() {
                @Override
                public ApiError parse(String content) {
                    UserBindInfo result = new UserBindInfo();
                    if (!result.parse(content)) {
                        return null;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    public void onError(String platform, int action, SocializeException e) {
        if (callback == null) {
            return;
        }

        // Error type 30000 is reported with action 10003; every other type uses the subclass's
        // getLoginType(), for example 1005 for OpenIdOAuthLogin. Either way the failure is then
        // counted by platform.
        if (e.getErrorType() == 30000) {
            callback.onLoginError(10003, e.getErrorCode(), e.getMessage());
        } else {
            callback.onLoginError(getLoginType(), e.getErrorCode(), e.getMessage());
        }
        reportFail(platform, e.getMessage());
    }

    @Override
    public void onCancel(String platform, int action) {
        if (callback == null) {
            return;
        }
        // Cancellation is passed on with the platform only; nothing is reported to AccountStats.
        callback.onCancel4(platform);
    }

    /**
     * 构造参数
     */
    protected abstract Map<String, String> buildParams(Map<String, String> userData);

    /**
     * @return int Login Type
     */
    protected abstract int getLoginType();

    /**
     * Counts an authorization failure with the error message attached. Platform names match
     * case-sensitively, so only these six strings, including the capitalised Sina, produce an
     * event, and any other name is ignored.
     */
    private void reportFail(String platform, String error) {
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("error", error);
        switch (platform) {
            case "qq":
                AccountStats.getInstance().reportEvent("third_qqFail_jk", data);
                break;
            case "weixin":
                AccountStats.getInstance().reportEvent("third_wechatFail_jk", data);
                break;
            case "Sina":
                AccountStats.getInstance().reportEvent("third_weiboFail_jk", data);
                break;
            case "douyin":
                AccountStats.getInstance().reportEvent("third_douyinFail_jk", data);
                break;
            case "google":
                AccountStats.getInstance().reportEvent("third_googleFail_jk", data);
                break;
            case "facebook":
                AccountStats.getInstance().reportEvent("third_facebookFail_jk", data);
                break;

        }
    }

    /**
     * Same mapping as reportFail but with the LoginFail events; used when the server login request
     * fails.
     */
    private void reportLoginFail(String platform, String error) {
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("error", error);
        switch (platform) {
            case "qq":
                AccountStats.getInstance().reportEvent("third_qqLoginFail_jk", data);
                break;
            case "weixin":
                AccountStats.getInstance().reportEvent("third_wechatLoginFail_jk", data);
                break;
            case "Sina":
                AccountStats.getInstance().reportEvent("third_weiboLoginFail_jk", data);
                break;
            case "douyin":
                AccountStats.getInstance().reportEvent("third_douyinLoginFail_jk", data);
                break;
            case "google":
                AccountStats.getInstance().reportEvent("third_googleLoginFail_jk", data);
                break;
            case "facebook":
                AccountStats.getInstance().reportEvent("third_facebookLoginFail_jk", data);
                break;

        }
    }

    /**
     * Counts a completed login for the six known platforms; unlike the failure events it carries
     * no data map.
     */
    private void reportLoginSuccess(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        switch (platform) {
            case "qq":
                AccountStats.getInstance().countEvent("third_qqLoginSuccess_jk");
                break;
            case "weixin":
                AccountStats.getInstance().countEvent("third_wechatLoginSuccess_jk");
                break;
            case "Sina":
                AccountStats.getInstance().countEvent("third_weiboLoginSuccess_jk");
                break;
            case "douyin":
                AccountStats.getInstance().countEvent("third_douyinLoginSuccess_jk");
                break;
            case "google":
                AccountStats.getInstance().countEvent("third_googleLoginSuccess_jk");
                break;
            case "facebook":
                AccountStats.getInstance().countEvent("third_facebookLoginSuccess_jk");
                break;

        }
    }
}
