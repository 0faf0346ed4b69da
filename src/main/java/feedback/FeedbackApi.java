package feedback;

import app.cloud.core.sdk.net.call.api.http.ApiPath;
import app.cloud.core.sdk.net.call.api.http.Field;
import app.cloud.core.sdk.net.call.api.http.FormUrlEncoded;
import app.cloud.core.sdk.net.call.api.http.Query;
import app.common.network.NetResponse;

import h.w;

import rx.Observable;

/**
 * project and ver go in the query string and everything else is a form field. The caller passes
 * the device id as ver.
 */
public interface FeedbackApi {
    @ApiPath("upload")
    @FormUrlEncoded
    Observable<NetResponse> upload(
            @Query("project") String project,
            @Query("ver") String ver,
            @Field("content") String content,
            @Field("tag") String tag,
            @Field("umsg") String umsg,
            @Field("contact") String contact,
            @Field("sys") String sys,
            @Field("verify") String verify,
            @Field w.b_2 logFile,
            @Field w.b_2... pictures
    );
}
