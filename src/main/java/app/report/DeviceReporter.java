/*
 * Sends the device's Build.MODEL to TaskReportApi.reportIntegral with type 1. The result goes to a
 * callback that does nothing on success and returns false on failure, so the report is not retried
 * or shown.
 */
package app.report;

import android.os.Build;

import app.net.api.ResultCallback;
import app.common.network.NetResponse;

public final class DeviceReporter {
    public static final DeviceReporter INSTANCE = new DeviceReporter();

    public final void reportDeviceModel() {
        TaskReportApi taskReportApi = TaskReportApi.INSTANCE;
        String model = Build.MODEL;
        taskReportApi.reportIntegral(1, model, new ReportCallback());
    }

    public static final class ReportCallback implements ResultCallback<NetResponse> {
        @Override
        public boolean onFailure(int code, String message) {
            return false;
        }

        @Override
        public void onSuccess(NetResponse netResponse) {
        }
    }
}
