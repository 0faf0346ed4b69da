/*
 * Sends a phone number to the CommonAccount.checkPhone endpoint and maps the answer onto a
 * SuccessCallback. The network is checked first, and a missing connection is reported
 * synchronously. Otherwise the request runs on TaskExecutor.executor. A parsed reply with
 * errorCode 1109 leads to onCancel, zero leads to onSuccess, and any other code leads to
 * onFailure. Unparseable replies and transport errors also end in onFailure.
 */
package account.api;

import sdk.auth.core.account.network.NetworkChecker;

import android.content.Context;

import app.net.callback.SuccessCallback;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.BaseResponse;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;

/**
 * The phone checker
 */
public class PhoneChecker {

    public final Context context;
    public final AppConfig config;
    public final SuccessCallback callback;

    public PhoneChecker(Context context, AppConfig config, SuccessCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public void checkPhone(String countryCode, String phone) {
        if (!NetworkChecker.isNetworkConnected(context)) {
            callback.onFailure(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }
        ApiRequest request = new ApiRequest(context, config, "CommonAccount.checkPhone");
        // Country code and number are joined with no separator, so "+1" and "5550100" become
        // "+15550100".
        request.addParam("account", countryCode + phone);
        new AsyncStringRequestTask(context, request) {

            @Override
            public void onSuccess(String data) {
                BaseResponse response = new BaseResponse();
                // An unparseable body is reported as category 10002 with code 20001 and no
                // message.
                if (!response.parse(data)) {
                    callback.onFailure(10002,
                            20001, null);
                    return;
                }
                // 1109 is checked before the general non-zero case so that it reaches onCancel
                // instead of onFailure.
                if (response.errorCode == 1109) {
                    callback.onCancel();
                    return;
                }
                if (response.errorCode != 0) {
                    callback.onFailure(10000,
                            response.errorCode, response.errorMessage);
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                // 20107 is used unless the exception is an HttpException carrying its own code;
                // the callback is told before AppConfig.reportError runs.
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
