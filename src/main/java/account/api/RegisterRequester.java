/*
 * Registers an account with a mobile number and an SMS code, then logs it in. register validates
 * its input synchronously and builds a CommonAccount.register request with the hashed password. It
 * then runs a RegisterTask on TaskExecutor.executor. RegisterTask parses the reply into a
 * UserInfoResponse, requires a uid and credentials from the response headers, and hands the
 * TokenCallback a TokenInfo built for the account. Every use of the callback is null-checked, so a
 * null callback drops all results.
 */
package account.api;

import sdk.auth.core.account.network.NetworkChecker;

import android.content.Context;
import android.text.TextUtils;

import app.net.callback.TokenCallback;
import app.net.model.TokenInfo;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.UserInfoResponse;
import sdk.account.base.common.util.PasswordHasher;
import net.jalvovia.HttpException;
import net.jalvovia.RequestInfo;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;

/**
 * The register request
 */
public class RegisterRequester {

    public Context context;
    public AppConfig config;
    public TokenCallback callback;

    public RegisterRequester(Context context, AppConfig config, TokenCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    /**
     * 完成注册，设置相关属性。
     *
     * @param mobile   手机号
     * @param password 密码
     * @param smscode  短信验证码
     * @param headType 头像类型
     * @param fields   返回字段
     */
    public void register(String mobile, String password, String smscode, String headType, String fields) {
        // Validation runs in order: empty mobile or password, then no network, then an empty SMS
        // code. All three report category 10002 with no message.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(10002, 20015, null);
            }
            return;
        }

        if (!NetworkChecker.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(10002, 20100, null);
            }
            return;
        }
        if (TextUtils.isEmpty(smscode)) {
            if (callback != null) {
                callback.onError(10002, 20015, null);
            }
            return;
        }
        ApiRequest request = new ApiRequest(context, config, "CommonAccount.register");
        request.addParam("account", mobile);
        // Only the hashed password is sent; type "2" and pwdmethod "1" are fixed for this request.
        request.addParam("password", PasswordHasher.hash(password));
        request.addParam("type", "2");
        request.addParam("pwdmethod", "1");
        request.addParam("is_keep_alive", "1");
        request.addParam("smscode", smscode);
        if (!TextUtils.isEmpty(fields)) {
            request.addParam("fields", fields);
        }
        if (!TextUtils.isEmpty(headType)) {
            request.addParam("head_type", headType);
        }
        // The task receives the mobile value that was sent as the account, so the TokenInfo is
        // built for the same string.
        new RegisterTask(context, request, mobile).executeOnExecutor(TaskExecutor.executor, new Void[0]);
    }

    /**
     * As an inner, non-static class, the task reads the requester's callback field through
     * getCallback when the reply arrives. Because that field is public and not final, a callback
     * replaced after submission receives the result.
     */
    public class RegisterTask extends AsyncStringRequestTask {
        public String account;

        public RegisterTask(Context context, RequestInfo requestInfo, String account) {
            super(context, requestInfo);
            this.account = account;
        }

        @Override
        public void onSuccess(String data) {
            do {
                UserInfoResponse response = new UserInfoResponse();
                // The do { } while (false) block runs once; each break ends processing after a
                // callback has been given the outcome.
                if (!response.parse(data)
                        || response.errorCode != 0) {
                    // Here both 5010 and 5011 end with onFinish. A parse failure shares this
                    // branch with server errors and goes to onError, with a missing message sent
                    // as an empty string.
                    if (response.errorCode == 5010
                            || response.errorCode == 5011) {
                        if (getCallback() != null) {
                            getCallback().onFinish();
                        }
                        break;
                    }
                    String errMsg = "";
                    if (!TextUtils.isEmpty(response.errorMessage)) {
                        errMsg = response.errorMessage;
                    }
                    if (getCallback() != null) {
                        getCallback().onError(10000,
                                response.errorCode, errMsg);
                    }
                    break;
                }

                // A reply that parsed with code 0 but has no uid is still an error, reported as
                // 20002.
                if (TextUtils.isEmpty(response.uid)) {
                    if (getCallback() != null) {
                        getCallback().onError(10002,
                                20002, null);
                    }
                    break;
                }
                // Credentials come from the task's response headers; if they cannot be
                // established, the same 20002 error is sent.
                if (!response.ensureCredentials(getResponseHeaders())) {
                    if (getCallback() != null) {
                        getCallback().onError(10002,
                                20002, null);
                    }
                    break;
                }
                TokenInfo tokenInfo = response.toTokenInfo(account);
                if (getCallback() != null) {
                    getCallback().onTokenInfo(tokenInfo);
                }
            } while (false);
        }

        @Override
        public void onFailure(Exception e) {
            // With a null callback the failure is neither delivered nor passed to
            // AppConfig.reportError, since both calls sit inside this check.
            if (getCallback() != null) {
                int errorCode = 20107;
                if (e instanceof HttpException) {
                    errorCode = ((HttpException) e).getErrorCode();
                }
                getCallback().onError(10001, errorCode, e.getMessage());
                AppConfig.reportError(errorCode, e.getMessage(), e);
            }
        }
    }

    public TokenCallback getCallback() {
        return callback;
    }
}
