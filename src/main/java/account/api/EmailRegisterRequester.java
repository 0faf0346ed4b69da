/*
 * Registers an account by email and logs it in. buildRegisterRequest validates the input and
 * assembles a CommonAccount.register request, which registerByEmail then runs on
 * TaskExecutor.executor. Validation failures reach the TokenCallback synchronously and yield null,
 * which registerByEmail treats as a signal to stop. The asynchronous reply is parsed into a
 * UserInfoResponse, checked for a uid and for credentials taken from the response headers, and
 * turned into a TokenInfo for the callback. Each failure path reports through onFinish, onWarning
 * or onError instead.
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
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;

/**
 * The email integrated register request
 */
public class EmailRegisterRequester {

    public final Context context;
    public final AppConfig config;
    public TokenCallback callback;

    public EmailRegisterRequester(Context context, AppConfig config, TokenCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    /**
     * 注册账号并登录
     *
     * @param account   用户账号
     * @param password  密码
     * @param sc        验证码标识
     * @param captcha   图片验证码
     * @param emailcode 邮箱验证码
     */
    public final void registerByEmail(String account, String password, String sc, String captcha, String emailcode) {
        // account is trimmed before building, so it must not be null. The head type "s" and the
        // field list are fixed for this flow. A null return means the callback has already been
        // told about the problem.
        ApiRequest request = buildRegisterRequest(account.trim(), password, sc, captcha, false, "s",
                "qid,username,nickname,loginemail,head_pic,mobile", emailcode);
        if (request == null) {
            return;
        }
        new AsyncStringRequestTask(context, request) {

            @Override
            public void onSuccess(String data) {
                // The do { } while (false) block runs once, and each break skips the remaining
                // checks after an error has been reported.
                do {
                    UserInfoResponse response = new UserInfoResponse("data");
                    // A failed parse and a non-zero errorCode share this branch. 5010 ends with
                    // onFinish, and 5011 ends with onWarning carrying the server message. Any
                    // other code goes to onError, with a missing message sent as an empty string.
                    if (!response.parse(data)
                            || response.errorCode != 0) {
                        if (response.errorCode == 5010) {
                            getCallback().onFinish();
                        } else if (response.errorCode == 5011) {
                            getCallback().onWarning(10000, response.errorCode,
                                    response.errorMessage);
                        } else {
                            String errMsg = "";
                            if (!TextUtils.isEmpty(response.errorMessage)) {
                                errMsg = response.errorMessage;
                            }
                            getCallback().onError(10000, response.errorCode, errMsg);
                        }
                        break;
                    }

                    // A successful reply without a uid is treated as error 20002 instead of
                    // producing a TokenInfo.
                    if (TextUtils.isEmpty(response.uid)) {
                        if (getCallback() != null) {
                            getCallback().onError(10002, 20002, null);
                        }
                        break;
                    }
                    // Credentials are taken from the task's response headers; if they cannot be
                    // established, the same 20002 error is sent.
                    if (!response.ensureCredentials(getResponseHeaders())) {
                        if (getCallback() != null) {
                            getCallback().onError(10002,
                                    20002, null);
                        }
                        break;
                    }
                    // The TokenInfo is built from the account exactly as the caller passed it,
                    // while the server received the trimmed value.
                    TokenInfo tokenInfo = response.toTokenInfo(account);
                    if (getCallback() != null) {
                        getCallback().onTokenInfo(tokenInfo);
                    }
                } while (false);
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures use category 10001, with the HttpException's own code or
                // 20107 for any other exception.
                int errorCode = 20107;
                if (e instanceof HttpException) {
                    errorCode = ((HttpException) e).getErrorCode();
                }
                getCallback().onError(10001, errorCode, e.getMessage());
                AppConfig.reportError(errorCode, e.getMessage(), e);
            }
        }.executeOnExecutor(TaskExecutor.executor, new Void[0]);
    }

    /**
     * The first parameter is sent as the account, and registerByEmail passes the email address in
     * it. The checks run in order: network first, then an empty account or password. Each failing
     * check calls onError and returns null.
     */
    public final ApiRequest buildRegisterRequest(String mobile, String password, String sc, String captcha, boolean sensitive, String type, String fields, String emailcode) {
        if (!NetworkChecker.isNetworkConnected(context)) {
            callback.onError(10001, 20100, "网络异常，连接服务器时出错");
            return null;
        }
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            callback.onError(10002, 20015, null);
            return null;
        }

        ApiRequest request = new ApiRequest(context, config, "CommonAccount.register");
        request.addParam("account", mobile);
        // Only the PasswordHasher result is added; the plain password is not put in the request.
        request.addParam("password", PasswordHasher.hash(password));
        request.addParam("emailcode", emailcode);
        // The "type" parameter is fixed at "8" here, while the method's own type argument is sent
        // as head_type.
        request.addParam("type", "8");
        request.addParam("is_keep_alive", "1");
        // sensitive becomes is_need_active "1" or "0", and registerByEmail passes false.
        request.addParam("is_need_active", sensitive ? "1" : "0");
        if (!TextUtils.isEmpty(fields)) {
            request.addParam("fields", fields);
        }
        if (!TextUtils.isEmpty(type)) {
            request.addParam("head_type", type);
        }
        // The captcha pair is sent only when both the sc identifier and the captcha text are
        // non-empty; if only one is present, both are dropped.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(captcha)) {
            request.addParam("sc", sc);
            request.addParam("uc", captcha);
        }
        return request;
    }

    /**
     * 获取 Callback
     */
    public TokenCallback getCallback() {
        return callback;
    }
}
