/*
 * Login flow that replaces the base one: it keeps its own copies of the bundle options plus a
 * sec_type value, and on an SDK result sends a single UserIntf.login request with the access code
 * and gwAuth. The reply is parsed as a UserInfoResponse and checked step by step. Each failure is
 * reported through onError, and a reply that passes every check goes through onResult. This
 * override sends neither the base login request nor the bind request, and it posts no events.
 */
package app.login.oauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import sdk.net.ResponseType;
import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.UserInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class OneKeyLogin extends AbstractOAuthLogin {

    public String headType;
    public String fields;
    public String secType;
    /**
     * These copies of the constructor arguments are what onLoginResult uses instead of the base
     * fields.
     */
    public LoginCallback loginCallback;
    public Context loginContext;

    @Override
    public int getLoginType() {
        return 1008;
    }

    @Override
    public Map<String, String> buildExtraParams(Map<String, String> objectNode) {
        // Not called by this class's onLoginResult, which builds its own parameters.
        return null;
    }

    public OneKeyLogin(Context context, Bundle bundle, LoginCallback loginCallback) {
        super(context,bundle, loginCallback);
        this.headType = "s";
        this.fields = "qid,username,nickname,loginemail,head_pic,mobile";
        this.secType = "bool";
        this.loginContext = context;
        this.loginCallback = loginCallback;
        // Uses the same fallbacks as the base readBundle.
        headType = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headType)) {
            headType = "s";
        }
        fields = bundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(fields)) {
            fields = bundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(fields)) {
            fields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        // sec_type defaults to "bool" when user_login_sec_type is missing or empty.
        secType = bundle.getString("user_login_sec_type");
        if ( TextUtils.isEmpty(secType)) {
            secType = "bool";
        }
    }


    @Override
    public void onLoginResult(String oauthProvider, int loginPlatformType, Map<String, String> results) {
        if (this.loginCallback == null) {
            return;
        }
        loginCallback.onAuthorized(oauthProvider, loginPlatformType, results);

        ParamRequest paramRequest = new ParamRequest(this.loginContext, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse dataResponse) {
                String HttpStringResponse = dataResponse.getRawJson();
                UserInfoResponse userInfoResponse = new UserInfoResponse("user");

                // Checks run in order: unparseable reply, non-zero server error, empty uid, then
                // failed credential check. Only a reply that passes all four reaches onResult.
                if (!userInfoResponse.parse(HttpStringResponse)) {
                    // A parse failure and an empty uid share codes 10002 and 20001, so the
                    // listener cannot tell them apart.
                    OneKeyLogin.this.loginCallback.onError(10002, 20001, null);
                } else if (userInfoResponse.errorCode != 0) {
                        OneKeyLogin.this.loginCallback.onError(10000, userInfoResponse.errorCode, userInfoResponse.errorMessage);
                } else if (TextUtils.isEmpty(userInfoResponse.uid)) {
                    OneKeyLogin.this.loginCallback.onError(10002, 20001, null);
                } else if (!userInfoResponse.ensureCredentials(dataResponse.getMap())) {
                    OneKeyLogin.this.loginCallback.onError(10002, 20002, null);
                } else
                    OneKeyLogin.this.loginCallback.onResult(oauthProvider, userInfoResponse.toTokenInfo(""));
            }

            @Override
            public void onDataReceivedWithCode(int i, int errorCode, String errorMessage, DataResponse dataResponse) {
                OneKeyLogin.this.loginCallback.onError(i, errorCode, errorMessage);
            }
        });
        HashMap hashMap = new HashMap();
        hashMap.put("head_type", this.headType);
        hashMap.put("fields", this.fields);
        // accessCode from the SDK results is sent as cttoken; a missing key puts null in the map.
        hashMap.put("cttoken", results.get("accessCode"));
        hashMap.put("gwAuth", results.get("gwAuth"));
        hashMap.put("sec_type", this.secType);
        hashMap.put("is_keep_alive", "1");
        paramRequest.requestWithParser("UserIntf.login", hashMap, null, ResponseType.RESPONSE_STRING);

    }
}
