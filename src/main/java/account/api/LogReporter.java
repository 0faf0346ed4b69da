/*
 * Sends log entries to the UserIntf.reportLog endpoint in the background. submit wraps a log type,
 * a key and a ReportContent in a ReportTask and queues it on a single-thread executor, so reports
 * run one at a time in submission order. ReportTask builds an ApiRequest only to obtain its URI,
 * cookie and parameters, then sends these as a POST. Any failure during sending is swallowed.
 * ErrorReportContent turns a throwable chain plus request parameters into the JSON text sent as
 * log_msg.
 */
package account.api;

import android.content.Context;

import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import net.jalvovia.PostRequest;
import net.jalvovia.StringRequest;
import net.jalvovia.result.Result;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供自动上报日志的工具方法。
 */
public class LogReporter {

    /**
     * A single worker thread means reports never run concurrently and are sent in the order they
     * were submitted.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /** 上报日志 */
    public static void submit(Context context, String logType, String logKey, ReportContent content) {
        executor.execute(new ReportTask(context, logType, logKey, content));
    }

    /** 上报错误日志 */
    public static void reportError(Context context, String api, Map<String, String> params, Throwable e) {
        // Failures of the reporting call itself are not reported, so a failing report cannot queue
        // a report about its own failure. api must not be null here.
        if (api.equals("UserIntf.reportLog")) {
            return;
        }
        submit(context, "net", api, new ErrorReportContent(params, e));
    }


    public static class ReportTask implements Runnable {

        public String logType;
        public String logKey;
        public ReportContent content;
        public Context context;

        public ReportTask(Context context, String logType, String logKey, ReportContent content) {
            this.context = context;
            this.logType = logType;
            this.logKey = logKey;
            this.content = content;
        }

        @Override
        public void run() {
            // A new AppConfig is derived from the shared instance for every report. The
            // ApiRequest's URI, cookie and parameters are then copied into a PostRequest that is
            // sent directly.
            ApiRequest request = new ApiRequest(context, new AppConfig("log.example", AppConfig.getInstance()),
                    "UserIntf.reportLog");
            request.addParam("log_type", logType);
            request.addParam("log_key", logKey);
            request.addParam("log_msg", content.getContent());

            PostRequest postRequest = new PostRequest();
            postRequest.setUri(request.getUri());
            postRequest.addHeader("Cookie", request.getCookie());
            postRequest.setPostParams(request.getParams());

            Result result = new Result();
            StringRequest stringRequest = new StringRequest(postRequest);
            // The request runs synchronously on the executor thread, and any Throwable from
            // reading or decoding is caught, so a failed report ends quietly.
            try {
                String json = stringRequest.readString();
                result.data = request.decode(json);
            } catch (Throwable e) {
                // ignore
            }

        }
    }


    /**
     * errorMsg joins the messages of the throwable and each of its causes with "|". For example, a
     * throwable with message "timeout" whose cause has message "reset" gives "timeout|reset".
     * Every request parameter is then added as its own key, so a parameter named errorMsg would
     * replace the joined text.
     */
    public static class ErrorReportContent implements ReportContent {

        public Map<String, String> params;
        public Throwable throwable;

        public ErrorReportContent(Map<String, String> params, Throwable e) {
            this.params = params;
            this.throwable = e;
        }

        @Override
        public String getContent() {
            JSONObject object = new JSONObject();
            // A null throwable makes curr.getMessage() throw before anything is put, and the
            // generic catch absorbs it, so the result is "{}".
            try {
                Throwable curr = throwable;
                // A null top-level message is written as "null", the same as a null cause message.
                StringBuffer msg = new StringBuffer(String.valueOf(curr.getMessage()));
                while ((curr = curr.getCause()) != null) {
                    msg.append("|").append(curr.getMessage());
                }
                object.put("errorMsg", msg.toString());
                if (params != null && !params.isEmpty()) {
                    Set<String> keys = params.keySet();
                    for (String key : keys) {
                        object.put(key, params.get(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                //  ignore
            }
            return object.toString();
        }
    }
}
