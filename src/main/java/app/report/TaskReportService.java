package app.report;

import app.cloud.client.common.net.http.rest.annotation.FieldParam;
import app.cloud.client.common.net.http.rest.annotation.FormEncoded;
import app.cloud.client.common.net.http.rest.annotation.PostPath;
import app.common.network.NetResponse;

import rx.Observable;

/**
 * Form-encoded POST. type and devName are sent as the fields "type" and "dev_name".
 */
public interface TaskReportService {
    @FormEncoded
    @PostPath("intf.php?method=Integral.report")
    Observable<NetResponse> reportIntegral(@FieldParam("type") int type, @FieldParam("dev_name") String devName);
}
