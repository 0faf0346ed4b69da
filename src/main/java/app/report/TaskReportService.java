/*
 * Declares a single form-encoded POST that reports a type number and device name.
 */
package app.report;

import app.common.network.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface TaskReportService {
    @FormUrlEncoded
    @POST("intf.php?method=Integral.report")
    Observable<NetResponse> reportIntegral(@Field("type") int type, @Field("dev_name") String devName);
}
