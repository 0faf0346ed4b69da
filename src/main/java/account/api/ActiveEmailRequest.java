/*
 * Asks the server to send an account activation email. sendActiveEmail checks connectivity and a
 * non-blank account locally, builds a CommonAccount.sendActiveEmail ApiRequest and runs it on the
 * shared TaskExecutor. The result reaches the ProgressCallback given to the constructor. It gets
 * onStart when the reply parses with errorCode 0, and otherwise onProgress with a pair of numeric
 * codes and an optional message. A failed local check is reported at once, and no request is made.
 */
package account.api;

import android.content.Context;
import android.text.TextUtils;

import app.net.callback.ProgressCallback;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.BaseResponse;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;
import sdk.auth.core.account.network.NetworkChecker;

/**
 * @Brief {@link ActiveEmailRequest#sendActiveEmail(String, String) sendActiveEmail}
 * 封装了用户Email激活的操作
 */

public class ActiveEmailRequest {

    public final Context context;
    public final AppConfig config;
    public final ProgressCallback listener;

    public ActiveEmailRequest(Context context, AppConfig config, ProgressCallback listener) {

        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    /**
     * account is trimmed before the check, so an account of only spaces is rejected like an empty
     * one. account must be non-null. destUrl is forwarded as given.
     */
    public final void sendActiveEmail(String account, String destUrl) {

        final String value = account.trim();
        final String type = "";

        if (!NetworkChecker.isNetworkAvailable(context)) {
            listener.onProgress(10001, 20100, null);
            return;
        }

        if (TextUtils.isEmpty(value)) {
            listener.onProgress(10002, 20015, null);
            return;
        }

        ApiRequest request = new ApiRequest(context, config, "CommonAccount.sendActiveEmail");
        request.addParam("account", value);
        request.addParam("type", type);
        request.addParam("destUrl", destUrl);

        new AsyncStringRequestTask(context, request) {
            @Override
            public void onSuccess(String responseText) {
                BaseResponse response = new BaseResponse();
                // Success needs both a parseable body and errorCode 0. A failed parse falls into
                // the else branch with the errorCode the response holds after that failed parse.
                if (response.parse(responseText) && 0 == response.errorCode) {
                    getListener(ActiveEmailRequest.this).onStart();
                } else {
                    // Only a non-empty server message is forwarded. An empty one is passed as
                    // null, so the listener sees a single form for "no message".
                    String md = null;
                    if (!TextUtils.isEmpty(response.errorMessage)) {
                        md = response.errorMessage;
                    }
                    getListener(ActiveEmailRequest.this).onProgress(10000, response.errorCode, md);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // Any exception other than HttpException reports 20107. An HttpException replaces
                // that code with its own error code.
                int code = 20107;

                if (exception instanceof HttpException) {
                    code = ((HttpException) exception).getErrorCode();
                }
                getListener(ActiveEmailRequest.this).onProgress(10001, code, exception.getMessage());
            }
        }.executeOnExecutor(TaskExecutor.executor);
    }

    /**
     * Static accessor that the anonymous task uses to reach the outer request's listener.
     */
    public static ProgressCallback getListener(ActiveEmailRequest activeEmailRequest) {
        return activeEmailRequest.listener;
    }
}
