/*
 * Shared base for third-party login. The constructor reads options from a Bundle into public
 * fields, and the platform SDK then calls back through the Callback methods. On a successful
 * authorization, onLoginResult passes the raw results to the LoginCallback and sends one server
 * request. When isBind is false this is a login request; when it is true, the request binds the
 * platform to the account given by accountQ and accountT. Subclasses supply the login type and
 * turn the platform results into request parameters through buildExtraParams. Replies and SDK
 * failures go to the listener, and some outcomes also post a named event through SdkFacade.
 */
package app.login.oauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import sdk.log.SdkFacade;
import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import d.k.a.f.q.o.userinfo.AccountUserInfo;
import d.k.a.f.q.o.userinfo.LoginTokenInfo;
import app.core.auth.Callback;
import app.social.auth.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractOAuthLogin implements Callback {
    /**
     * Builds the platform-specific request parameters from the SDK results. onLoginResult merges
     * them after the shared keys, so a returned key with the same name replaces a shared one.
     * Because putAll is applied directly, the result must not be null on the paths that call it.
     */
    public abstract Map<String, String> buildExtraParams(Map<String, String> map);

    /**
     * Code passed to onError when an SDK failure is not of error type 30000; for example,
     * CodeLogin returns 1004.
     */
    public abstract int getLoginType();

    /**
     * The constructor assigns defaults to these request options, and readBundle overwrites them
     * from the bundle.
     */
    public String headIconSize;
    /**
     * Makes onLoginResult send the bind request instead of the login request.
     */
    public boolean isBind;
    public LoginCallback listener;
    /**
     * Sent as Q and T with the bind request; null when the bundle lacks them.
     */
    public String accountQ;
    public String accountT;
    /**
     * showView goes unchanged to onUserInfo; readBundle sets skipFill only to "1" or "0", and it
     * is sent as skip_fill.
     */
    public String showView;
    public String skipFill;
    public String userInfoFields;
    public Context context;


    /**
     * Defaults are assigned first, then readBundle replaces those it finds. The bundle must be
     * non-null because readBundle reads it directly. The listener is stored last, so it is still
     * null while readBundle runs.
     */
    public AbstractOAuthLogin(Context context, Bundle bundle, LoginCallback loginCallback) {
        this.skipFill = "0";
        this.showView = "2";
        this.headIconSize = "s";
        this.userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        this.isBind = false;
        this.context = context;
        readBundle(bundle);
        this.listener = loginCallback;
    }

    /**
     * Any missing or empty string falls back to its default.
     */
    public final void readBundle(Bundle bundle) {
        String headIconSize = bundle.getString("user_head_icon_size");
        this.headIconSize = headIconSize;
        if (TextUtils.isEmpty(headIconSize)) {
            this.headIconSize = "s";
        }
        // The fields come from oauth_user_info_fields, else user_info_fields, else the fixed
        // default list.
        String userInfoFields = bundle.getString("oauth_user_info_fields");
        this.userInfoFields = userInfoFields;
        if (TextUtils.isEmpty(userInfoFields)) {
            this.userInfoFields = bundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(this.userInfoFields)) {
            this.userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        String setUserInfo = bundle.getString("socialize_login_set_userinfo");
        this.showView = bundle.getString("socialize_login_set_userinfo_showview");
        if (TextUtils.isEmpty(this.showView)) {
            this.showView = "2";
        }
        if (TextUtils.isEmpty(setUserInfo)) {
            setUserInfo = "0";
        }
        // Only the exact string "1" enables skip fill; "true", "yes" or any other value gives "0".
        this.skipFill = setUserInfo.equals("1") ? "1" : "0";

        // A missing flag means a normal login rather than a bind.
        this.isBind = bundle.getBoolean("key.is.bind.logic", false);
        this.accountQ = bundle.getString("qihoo_account_q");
        this.accountT = bundle.getString("qihoo_account_t");
    }

    @Override
    public void onCancel(String oauthProvider, int loginType) {
        // Only the provider reaches the listener; the login type argument is dropped, and no event
        // is posted for a cancel.
        if (this.listener == null) {
            return;
        }
        this.listener.onCancel2(oauthProvider);
    }

    @Override
    public void onFailure(String provider, int loginPlatformType, ErrorInfo errorInfo) {
        if (this.listener == null) {
            return;
        }
        // Failures of error type 30000 are reported with code 10003 instead of getLoginType(); a
        // QqLogin failure of any other type reports 1005. The fail event is posted after the
        // listener returns.
        if (errorInfo.getErrorType() == 30000) {
            this.listener.onError(10003, errorInfo.getErrorCode(), errorInfo.getMessage());
        } else {
            this.listener.onError(getLoginType(), errorInfo.getErrorCode(), errorInfo.getMessage());
        }
        reportFail(provider, errorInfo.getMessage());
    }

    @Override
    public void onLoginResult(final String provider, int loginPlatformType, Map<String, String> results) {
        // Without a listener the SDK result is dropped and no request is sent; the server
        // callbacks below call listener with no check of their own.
        if (this.listener == null) {
            return;
        }
        // The raw results reach the listener before any server request, on both paths.
        this.listener.onAuthorized(provider, loginPlatformType, results);
        Map<String, String> params;
        if (!this.isBind) {
            ParamRequest paramRequest = new ParamRequest(this.context, AppConfig.getInstance(), new DataCallback() {
                @Override
                public void onDataReceived(DataResponse dataResponse) {
                    // The cast matches the parse callback of this request, which builds a
                    // LoginTokenInfo.
                    LoginTokenInfo accountUserInfo = (LoginTokenInfo) dataResponse;
                    String accessToken = accountUserInfo.getAccessToken();
                    String uid = accountUserInfo.getOpenId();
                    // With a non-empty access token, the token, open id, must-bind flag and
                    // showView go to onUserInfo and no event is posted. An empty token instead
                    // delivers the user info through onResult and posts the login-success event.
                    if (!TextUtils.isEmpty(accessToken)) {
                        AbstractOAuthLogin.this.listener.onUserInfo(accessToken, uid, accountUserInfo.isMustBind(), provider, AbstractOAuthLogin.this.showView);
                    } else {
                        AbstractOAuthLogin.this.listener.onResult(provider, accountUserInfo.getUserInfo());
                        AbstractOAuthLogin.this.reportLoginSuccess(provider);
                    }
                }

                @Override
                public void onDataReceivedWithCode(int loginPlatformType, int errorCode, String errorMsg, DataResponse dataResponse) {
                    // The platform type supplied by the request layer, not getLoginType(), is
                    // passed on.
                    AbstractOAuthLogin.this.listener.onError(loginPlatformType, errorCode, errorMsg);
                    AbstractOAuthLogin.this.reportLoginFail(provider, errorMsg);
                }
            });
            // Shared keys go in first; buildExtraParams output is merged last and wins on clashes.
            // is_authorize is fixed at "1".
            params = new HashMap<String, String>();
            params.put("platform", provider);
            params.put("skip_fill", this.skipFill);
            params.put("head_type", this.headIconSize);
            params.put("fields", this.userInfoFields);
            params.put("is_authorize", "1");
            params.putAll(buildExtraParams(results));
            // The third argument, null here, is where the bind path passes Q and T.
            paramRequest.execute("CommonAccount.oauthLoginNew", params, null, null, new ParamRequest.ParamCallback() {
                @Override
                public DataResponse parse(String data) {
                    LoginTokenInfo accountUserInfo = new LoginTokenInfo();
                    // Unparseable data yields null rather than a partly filled LoginTokenInfo.
                    if (accountUserInfo.parse(data)) {
                        return accountUserInfo;
                    }
                    return null;
                }
            });
        } else {
            // Binds the platform account to the account given by the Q/T credentials
            ParamRequest paramRequest = new ParamRequest(this.context, AppConfig.getInstance(), new DataCallback() {
                @Override
                public void onDataReceived(DataResponse dataResponse) {
                    // Success carries only the provider; the response body is not read and no
                    // event is posted.
                    AbstractOAuthLogin.this.listener.onBindSuccess(provider);
                }

                @Override
                public void onDataReceivedWithCode(int loginPlatformType, int errorCode, String errorMsg, DataResponse dataResponse) {
                    // Error 5049 comes with account details that are passed on to the listener
                    if (errorCode == 5049) {
                        AccountUserInfo accountUserInfo = (AccountUserInfo) dataResponse;
                        AbstractOAuthLogin.this.listener.onLoginSuccess(provider, accountUserInfo.getBindQid(), accountUserInfo.getBindUid(), accountUserInfo.getMobile(), accountUserInfo.getNickname());
                    } else {
                        AbstractOAuthLogin.this.listener.onBindError(loginPlatformType, errorCode, errorMsg);
                    }
                }
            });
            // The bind request sends only the platform and the subclass parameters, without
            // skip_fill, head_type or fields.
            params = new HashMap<>();
            params.put("platform", provider);
            params.putAll(buildExtraParams(results));
            // Q and T travel in the separate map argument rather than in params; a null field puts
            // a null value in that map.
            paramRequest.execute("UserInfo.bindThird", params, new HashMap<String, String>() {
                {
                    put("Q", AbstractOAuthLogin.this.accountQ);
                    put("T", AbstractOAuthLogin.this.accountT);
                }
            }, null, new ParamRequest.ParamCallback() {
                @Override
                public DataResponse parse(String data) {
                    AccountUserInfo accountUserInfo = new AccountUserInfo();
                    if (accountUserInfo.parse(data)) {
                        return accountUserInfo;
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Provider names are matched case-sensitively, so "Sina" matches but "sina" does not; an empty
     * or unknown provider posts nothing.
     */
    public final void reportLoginSuccess(String provider) {
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        switch (provider) {
            case "douyin":
                SdkFacade.getInstance().postWithSrc("third_douyinLoginSuccess_jk");
                break;
            case "google":
                SdkFacade.getInstance().postWithSrc("third_googleLoginSuccess_jk");
                break;
            case "weixin":
                SdkFacade.getInstance().postWithSrc("third_wechatLoginSuccess_jk");
                break;
            case "qq":
                SdkFacade.getInstance().postWithSrc("third_qqLoginSuccess_jk");
                break;
            case "Sina":
                SdkFacade.getInstance().postWithSrc("third_weiboLoginSuccess_jk");
                break;
            case "facebook":
                SdkFacade.getInstance().postWithSrc("third_facebookLoginSuccess_jk");
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same provider matching as reportLoginSuccess and posts a fail event with the
     * message under the key "error"; it is called for server-side login errors.
     */
    public final void reportLoginFail(String provider, String errorMessage) {
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("error", errorMessage);
        switch (provider) {
            case "douyin":
                SdkFacade.getInstance().postWithParams("third_douyinLoginFail_jk", params);
                break;
            case "google":
                SdkFacade.getInstance().postWithParams("third_googleLoginFail_jk", params);
                break;
            case "weixin":
                SdkFacade.getInstance().postWithParams("third_wechatLoginFail_jk", params);
                break;
            case "qq":
                SdkFacade.getInstance().postWithParams("third_qqLoginFail_jk", params);
                break;
            case "Sina":
                SdkFacade.getInstance().postWithParams("third_weiboLoginFail_jk", params);
                break;
            case "facebook":
                SdkFacade.getInstance().postWithParams("third_facebookLoginFail_jk", params);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the fail event for SDK-side failures from onFailure, using event names distinct from
     * those in reportLoginFail.
     */
    public final void reportFail(String oauthProvider, String errorMessage) {
        if (TextUtils.isEmpty(oauthProvider)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("error", errorMessage);
        switch (oauthProvider) {
            case "douyin":
                SdkFacade.getInstance().postWithParams("third_douyinFail_jk", params);
                break;
            case "google":
                SdkFacade.getInstance().postWithParams("third_googleFail_jk", params);
                break;
            case "weixin":
                SdkFacade.getInstance().postWithParams("third_wechatFail_jk", params);
                break;
            case "qq":
                SdkFacade.getInstance().postWithParams("third_qqFail_jk", params);
                break;
            case "Sina":
                SdkFacade.getInstance().postWithParams("third_weiboFail_jk", params);
                break;
            case "facebook":
                SdkFacade.getInstance().postWithParams("third_facebookFail_jk", params);
                break;
            default:
                break;
        }
    }
}
