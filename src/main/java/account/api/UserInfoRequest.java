/*
 * Fetches a signed-in user's profile with CommonAccount.getUserInfo. It sends the given access and
 * refresh tokens as credentials, plus sso_tag and scene if they were set on the public fields
 * beforehand. When a successful reply has a uid, it builds a TokenInfo and passes it to
 * onTokenInfo, keeping the caller's tokens when ensureCredentials fails on the headers. Error code
 * 1042 gets onMessage followed by onResult, and other errors go to onStatus. fetchUserInfo and
 * fetchUserInfoWithFields set existUid to true and supply the head type and fields.
 */
package account.api;

import android.content.Context;
import android.text.TextUtils;

import app.net.callback.StatusCallback;
import app.net.model.TokenInfo;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.UserInfoResponse;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;
import sdk.auth.core.account.network.NetworkChecker;

/**
 * @Brief {@link UserInfoRequest#requestUserInfo(String, String, String, String, String, boolean) requestUserInfo}
 * 获取用户个人信息
 */

public class UserInfoRequest {

    public final Context context;
    public final AppConfig config;
    public final StatusCallback listener;
    /**
     * Optional extras, read on each requestUserInfo call. A null or empty value leaves the
     * parameter out.
     */
    public String ssoTag = null;
    public String scene = null;

    public UserInfoRequest(Context context, AppConfig config, StatusCallback listener) {

        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    /**
     * uid must be non-null because it is trimmed first. An empty uid is rejected only when
     * existUid is true. headType and fields are sent as given, with no defaults applied here.
     */
    public final void requestUserInfo(String uid, String accessToken, String refreshToken, String headType, String fields, boolean existUid) {

        final String user = uid.trim();

        if (!NetworkChecker.isNetworkAvailable(context)) {
            listener.onStatus(10001, 20100, null);
            return;
        }

        if (existUid && TextUtils.isEmpty(user)) {
            listener.onStatus(10002, 20015, null);
            return;
        }

        ApiRequest request = new ApiRequest(context, config, "CommonAccount.getUserInfo");
        request.addParam("head_type", headType);
        request.addParam("fields", fields);
        request.setCredentials(accessToken, refreshToken);
        if (!TextUtils.isEmpty(ssoTag)) {
            request.addParam("sso_tag", ssoTag);
        }
        if (!TextUtils.isEmpty(scene)) {
            request.addParam("scene", scene);
        }

        new AsyncStringRequestTask(context, request) {
            @Override
            public void onSuccess(String responseText) {
                UserInfoResponse response = new UserInfoResponse();
                if (response.parse(responseText) && 0 == response.errorCode) {
                    if (TextUtils.isEmpty(response.uid)) {
                        listener.onStatus(10002, 20002, null);
                        return;
                    }
                    // If ensureCredentials returns false, the tokens sent with the request are
                    // written into the response, so the TokenInfo still carries the caller's
                    // credentials.
                    if (!response.ensureCredentials(getResponseHeaders())) {
                        response.accessToken = accessToken;
                        response.refreshToken = refreshToken;
                    }
                    // toTokenInfo receives the original uid argument, not the trimmed copy checked
                    // above.
                    TokenInfo info = response.toTokenInfo(uid);
                    getListener(UserInfoRequest.this).onTokenInfo(info);
                } else if(response.errorCode == 1042){
                    String md = null;
                    if (!TextUtils.isEmpty(response.errorMessage)) {
                        md = response.errorMessage;
                    }
                    getListener(UserInfoRequest.this).onMessage(md);
                    getListener(UserInfoRequest.this).onResult(10000, response.errorCode, md);
                } else {
                    String md = null;
                    if (!TextUtils.isEmpty(response.errorMessage)) {
                        md = response.errorMessage;
                    }
                    getListener(UserInfoRequest.this).onStatus(10000, response.errorCode, md);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                int code = 20107;

                if (exception instanceof HttpException) {
                    code = ((HttpException) exception).getErrorCode();
                }
                getListener(UserInfoRequest.this).onStatus(10001, code, exception.getMessage());
            }
        }.executeOnExecutor(TaskExecutor.executor);
    }

    public final void fetchUserInfo(String uid, String accessToken, String refreshToken) {

        // Example: fetchUserInfo("123", a, r) sends head_type "s" with the default field list, and
        // rejects an empty uid.
        this.fetchUserInfoWithFields(uid, accessToken, refreshToken, "s", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void fetchUserInfoWithFields(String uid, String accessToken, String refreshToken, String headType, String fields) {

        this.requestUserInfo(uid, accessToken, refreshToken, headType, fields, true);
    }

    public static StatusCallback getListener(UserInfoRequest userInfoRequest) {
        return userInfoRequest.listener;
    }
}
