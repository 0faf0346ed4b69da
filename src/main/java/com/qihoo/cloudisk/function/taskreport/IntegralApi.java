package com.qihoo.cloudisk.function.taskreport;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Task report of the sdk.net clients; the same call as app.report.TaskReportService: the fields
 * "type" and "dev_name" posted to Integral.report.
 */
public interface IntegralApi {
    @FormUrlEncoded
    @POST("intf.php?method=Integral.report")
    Observable<NetModel> reportIntegral(@Field("type") int type, @Field("dev_name") String devName);
}
