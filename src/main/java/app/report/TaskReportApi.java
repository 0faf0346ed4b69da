/*
 * Provides one shared client for task reporting. The static block runs after INSTANCE has been
 * assigned, so it configures that instance with a plain RequestInterceptor and stores the service
 * proxy. reportIntegral then subscribes the service call with the caller's callback.
 */
package app.report;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.NetResponse;

public final class TaskReportApi extends DefaultApiClient {
    public static final TaskReportApi INSTANCE = new TaskReportApi();
    public static TaskReportService taskReportService;

    static {
        INSTANCE.initRetrofit("https://api.cloud.example/", new RequestInterceptor());
        taskReportService = INSTANCE.createProxy(TaskReportService.class);
    }

    public final void reportIntegral(int type, String devName, ResultCallback<NetResponse> listener) {
        RxUtils.subscribeWithCallback(taskReportService.reportIntegral(type, devName), listener);
    }
}
