/*
 * Requests a captcha from the UserIntf.getCaptcha endpoint on TaskExecutor.executor and hands the
 * raw reply to an AuthListener. The request carries the global response type from ApiConfig when
 * one is set. The task is also given the header name "sc", and that header is paired with the
 * body. On failure the listener receives an error code, and the error is then passed to
 * AppConfig.reportError.
 */
package account.api;

import android.content.Context;

import sdk.net.ApiConfig;
import app.net.callback.AuthListener;
import app.net.model.RawResponse;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncRequestTask;
import net.jalvovia.async.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The captacha request
 */
public class CaptchaRequester {

    public final Context context;
    public final AppConfig config;
    public final AuthListener callback;

    public CaptchaRequester(Context context, AppConfig config, AuthListener callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public final void requestCaptcha() {
        ApiRequest request = new ApiRequest(context, config, "UserIntf.getCaptcha");
        // ApiConfig keeps -1 as its default response type, and in that case no type parameter is
        // sent.
        int respType = ApiConfig.getResponseType();
        if (respType != -1) {
            request.addParam("type", String.valueOf(respType));
        }
        // The "sc" name passed to the task is the header that onSuccess reads back from the
        // request's response headers.
        ArrayList<String> headers = new ArrayList<String>();
        headers.add("sc");
        new AsyncRequestTask(context, request, headers) {

            @Override
            public void onSuccess(byte[] body) {
                RawResponse rawResp = new RawResponse();
                rawResp.body = body;
                // The contentType field is filled from the "sc" response header, not from the HTTP
                // Content-Type header.
                rawResp.contentType = request.getResponseHeaders().get("sc");
                callback.handleResponse(rawResp);
            }

            @Override
            public void onFailure(Exception e) {
                // 20107 is the fallback code when the exception is not an HttpException; otherwise
                // the exception's own code is used. The listener is told before the error is
                // reported.
                int errorCode = 20107;
                if (e instanceof HttpException) {
                    errorCode = ((HttpException) e).getErrorCode();
                }
                callback.onStatusCode(errorCode);
                AppConfig.reportError(errorCode, e.getMessage(), e);
            }
        }.executeOnExecutor(TaskExecutor.executor, new Void[0]);
    }
}
