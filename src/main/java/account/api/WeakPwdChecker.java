/*
 * Sends a password to the CommonAccount.checkWeakPwd endpoint for an account and reports the
 * outcome through a FailureCallback. Each call reloads the UserSession token and uses it with
 * PasswordEncoder to encode the password before adding it to the request. The request then runs on
 * TaskExecutor.executor. A parsed reply with errorCode zero leads to onSuccess; non-zero codes,
 * unparseable bodies and transport errors lead to onFailure.
 */
package account.api;

import sdk.auth.core.account.network.NetworkChecker;

import android.content.Context;

import app.net.callback.FailureCallback;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.UserSession;
import app.net.request.response.BaseResponse;
import sdk.account.base.common.util.PasswordEncoder;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;

/**
 * The weak password checker
 */
public class WeakPwdChecker {

    public final Context context;
    public final AppConfig config;
    public final FailureCallback callback;
    /**
     * One UserSession belongs to each checker, and its token is reloaded from the context on every
     * check.
     */
    public final UserSession cipherHelper;

    public WeakPwdChecker(Context context, AppConfig config, FailureCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
        this.cipherHelper = new UserSession();
    }

    public void checkWeakPwd(String account, String pwd) {
        if (!NetworkChecker.isNetworkConnected(context)) {
            callback.onFailure(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }
        // The token is loaded before encoding, so the password is encoded with the token stored at
        // the time of the call.
        cipherHelper.loadToken(context);
        ApiRequest request = new ApiRequest(context, config, "CommonAccount.checkWeakPwd");
        request.addParam("account", account);
        request.addParam("pwd", PasswordEncoder.encode(pwd, cipherHelper.getToken()));
        new AsyncStringRequestTask(context, request) {

            @Override
            public void onSuccess(String data) {
                BaseResponse response = new BaseResponse();
                if (!response.parse(data)) {
                    callback.onFailure(10002,
                            20001, null);
                    return;
                }

                // No code is singled out here; any non-zero errorCode is passed on together with
                // the server message.
                if (response.errorCode != 0) {
                    callback.onFailure(10000,
                            response.errorCode, response.errorMessage);
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures report category 10001, with the HttpException code or 20107
                // for any other exception, and are then passed to AppConfig.reportError.
                int errorCode = 20107;
                if (e instanceof HttpException) {
                    errorCode = ((HttpException) e).getErrorCode();
                }
                callback.onFailure(10001, errorCode, e.getMessage());
                AppConfig.reportError(errorCode, e.getMessage(), e);
            }
        }.executeOnExecutor(TaskExecutor.executor, new Void[0]);
    }
}
