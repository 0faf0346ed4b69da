/*
 * Runs a named API call with parameters and fields supplied by the caller, and delivers a
 * DataResponse to a DataCallback. The public request variants all lead to buildAndRequest. It
 * wraps the chosen ResponseType and data key in a ParamCallback parser and hands it to execute.
 * execute builds the ApiRequest and starts a ParamTask on the shared executor. ParamTask parses
 * the body, attaches the response headers and error info, and reports success only when errorCode
 * is 0.
 */
package account.api;

import android.content.Context;
import android.text.TextUtils;

import app.net.callback.DataCallback;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import sdk.net.ResponseType;
import net.jalvovia.HttpException;
import net.jalvovia.RequestInfo;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;
import sdk.auth.core.account.network.NetworkChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Brief {@link ParamRequest#request(String, Map, Map) request} API执行
 */

public class ParamRequest {

    public final Context context;
    public final AppConfig config;
    public final DataCallback listener;

    public ParamRequest(Context context, AppConfig config, DataCallback listener) {

        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public static DataCallback getListener(ParamRequest paramRequest) {
        return paramRequest.listener;
    }

    /**
     * None of the three public wrappers sets a data key; each passes null. setDataKey is reached
     * only by calling buildAndRequest directly with a non-empty key.
     */
    public final void request(String api, Map<String, String> params, Map<String, String> fields) {

        this.buildAndRequest(api, params, fields, null, null, null);
    }

    public final void requestWithParser(String api, Map<String, String> params, Map<String, String> fields, ResponseType type) {

        this.buildAndRequest(api, params, fields, null, type, null);
    }

    public final void requestWithKeys(String api, Map<String, String> params, Map<String, String> fields, ArrayList<String> keys, ResponseType type) {

        this.buildAndRequest(api, params, fields, keys, type, null);
    }

    public final void buildAndRequest(String api, Map<String, String> params, Map<String, String> fields, ArrayList<String> keys, ResponseType type, String key) {

        final ResponseType responseType = type;
        final String dataKey = key;
        this.execute(api, params, fields, keys, new ParamCallback() {
            @Override
            public DataResponse parse(String responseText) {
                DataResponse response;

                // A null type uses the no-argument DataResponse. The parser returns the response
                // whatever parse returned, so a failed parse still yields a non-null response, and
                // its errorCode decides the outcome in onSuccess.
                if (responseType == null) {
                    response = new DataResponse();
                } else {
                    response = new DataResponse(responseType);
                }

                if (!TextUtils.isEmpty(dataKey)) {
                    response.setDataKey(dataKey);
                }
                response.parse(responseText);
                return response;
            }
        });
    }


    public class ParamTask extends AsyncStringRequestTask {
        public ParamCallback parser;

        private ParamTask(Context context, RequestInfo request, List<String> keys, ParamCallback parser) {
            super(context, request, keys);

            this.parser = parser;
        }

        @Override
        public void onSuccess(String responseText) {
            // With a parser the response is whatever the parser returns. Without one, a default
            // DataResponse is kept only if parse succeeds, and otherwise response stays null.
            DataResponse response = null;
            if (this.parser != null) {
                response = this.parser.parse(responseText);
            } else {
                DataResponse defResponse = new DataResponse();
                if (defResponse.parse(responseText)) {
                    response = defResponse;
                }
            }
            // Headers and error info are applied only to a non-null response. setMap gets the
            // headers before processMap is given the error info.
            if (response != null) {
                Map<String, String> headers = getResponseHeaders();
                Map<String, String> errinfo = getErrorInfo();
                response.setMap(headers);
                response.processMap(errinfo);
            }
            if (response != null && 0 == response.errorCode) {
                getListener(ParamRequest.this).onDataReceived(response);
            } else {
                // With no response at all, the listener gets code 0, an empty message and a null
                // response. Callers must therefore check the response and not rely on the code
                // alone.
                int code = 0;
                String msg = "";
                if (response != null) {
                    code = response.errorCode;
                    msg = response.errorMessage;
                }
                getListener(ParamRequest.this).onDataReceivedWithCode(10000, code, msg, response);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            int code = 20107;

            if (exception instanceof HttpException) {
                code = ((HttpException) exception).getErrorCode();
            }
            // A transport failure always reports category 10001 with a null response, using the
            // HttpException code or 20107.
            getListener(ParamRequest.this).onDataReceivedWithCode(10001, code, exception.getMessage(), null);

        }
    }

    /**
     * Connectivity is checked before anything is built. With no network the listener is called at
     * once and no task starts. params become request params and fields go through addField, and
     * either map may be null.
     */
    public final void execute(String api, Map<String, String> params, Map<String, String>
            fields, ArrayList<String> keys, ParamCallback parser) {
        if (!NetworkChecker.isNetworkAvailable(context)) {
            listener.onDataReceivedWithCode(10001, 20100, "网络异常，连接服务器时出错", null);
            return;
        }

        ApiRequest req = new ApiRequest(context, config, api);
        if(params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                req.addParam(entry.getKey(), entry.getValue());
            }
        }

        if(fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                req.addField(entry.getKey(), entry.getValue());
            }
        }

        ParamTask task = new ParamTask(context, req, keys, parser);
        task.executeOnExecutor(TaskExecutor.executor);
    }

    /**
     * Strategy that ParamTask uses to turn raw text into a DataResponse. Returning null sends the
     * task down the error path with code 0.
     */
    public interface ParamCallback {
        /**
         * 解析API接口返回的数据
         *
         * @param responseText 待解析的原数据
         * @return 解析结果
         */
        public DataResponse parse(String responseText);
    }

}
