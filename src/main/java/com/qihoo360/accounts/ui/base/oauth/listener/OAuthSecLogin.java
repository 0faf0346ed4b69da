/*
 * Logs in directly with an access code and a gateway token instead of using the inherited token
 * exchange. The constructor lets the base class read its options, then re-reads the head size and
 * field list into its own copies and adds the sec type. onComplete replaces the base flow: it
 * posts UserIntf.login, parses the raw string response itself and checks it step by step before
 * calling onLoginSuccess. So the bind flag and the AccountStats counting in the base class never
 * apply here. Platform-side errors still go through the inherited onError with action 1008.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.http.AccountRequest;
import com.qihoo360.accounts.api.http.callback.ApiCallback;
import com.qihoo360.accounts.api.http.core.ApiConfig;
import com.qihoo360.accounts.api.http.core.response.ApiError;
import com.qihoo360.accounts.api.http.core.response.LoginResultBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用 accessCode 和 gwAuth 直接调用 UserIntf.login 登录
 */
public class OAuthSecLogin extends BaseOAuthLogin {

    /**
     * These private copies shadow the base class's private fields, which this subclass cannot
     * reach; callback and context hold the same objects passed to super.
     */
    private OAuthCallback callback;
    private String headIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String secType = "bool";
    private Context context;

    public OAuthSecLogin(Context context, Bundle args, OAuthCallback callback) {
        super(context, args, callback);

        this.context = context;
        this.callback = callback;

        headIconSize = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = args.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = args.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // Falls back to "bool" when the sec type argument is missing or empty.
        secType = args.getString("user_login_sec_type");
        if (TextUtils.isEmpty(secType)) {
            secType = "bool";
        }
    }

    @Override
    public void onComplete(final String platform, final int action, Map<String, String> userData) {
        // As in the base class, without a callback no request is made.
        if (callback == null) {
            return;
        }
        callback.onAuthStart(platform, action, userData);
        AccountRequest apiRequest = new AccountRequest(context, ApiConfig.getDefault(), new ApiCallback() {
            @Override
            public void onSuccess(ApiError result) {
                String content = result.getContent();
                LoginResultBuilder loginResult = new LoginResultBuilder("user");
                // Failures are checked in order, and each ends with onLoginError: unparseable
                // content gives 10002/20001, a non-zero server code gives 10000 with that code and
                // message, an empty qid gives 10002/20001 again, and unreadable cookies give
                // 10002/20002.
                boolean brs = loginResult.parse(content);
                if (!brs) {
                    callback.onLoginError(10002, 20001, null);
                    return;
                }
                if (loginResult.errorCode != 0) {
                    callback.onLoginError(10000, loginResult.errorCode, loginResult.errorMsg);
                    return;
                }
                if (TextUtils.isEmpty(loginResult.qid)) {
                    callback.onLoginError(10002, 20001, null);
                    return;
                }
                if (!loginResult.parseCookies(result.getCookies())) {
                    callback.onLoginError(10002, 20002, null);
                    return;
                }
                callback.onLoginSuccess(platform, loginResult.toLoginResult(""));
            }

            @Override
            public void onError(int action, int errorCode, String errorMsg, ApiError result) {
                callback.onLoginError(action, errorCode, errorMsg);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        // A missing accessCode or gwAuth entry is put as a null value, which HashMap accepts.
        params.put("cttoken", userData.get("accessCode"));
        params.put("gwAuth", userData.get("gwAuth"));
        params.put("sec_type", secType);
        params.put("is_keep_alive", "1");
        apiRequest.requestWithType("UserIntf.login", params, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    @Override
    protected int getLoginType() {
        return 1008;
    }

    /**
     * Not called, since onComplete here never uses buildParams.
     */
    @Override
    protected Map<String, String> buildParams(Map<String, String> userData) {
        return null;
    }
}
