package feedback;

import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Multipart;
import retrofit2.http.Query;
import app.common.network.NetResponse;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * project and ver go in the query string and everything else is a multipart part. The caller passes
 * the device id as ver.
 */
public interface FeedbackApi {
    @POST("upload")
    @Multipart
    Observable<NetResponse> upload(
            @Query("project") String project,
            @Query("ver") String ver,
            @Part("content") String content,
            @Part("tag") String tag,
            @Part("umsg") String umsg,
            @Part("contact") String contact,
            @Part("sys") String sys,
            @Part("verify") String verify,
            @Part MultipartBody.Part logFile,
            @Part MultipartBody.Part... pictures
    );
}
