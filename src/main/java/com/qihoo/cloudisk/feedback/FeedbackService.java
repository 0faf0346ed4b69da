/*
 * Retrofit interface for the feedback upload. It sends one multipart POST to the upload path,
 * relative to the client's base address. Project and version go in the query, while text fields
 * and file parts go in the body. The call returns an Observable of the server's NetModel reply.
 */
package com.qihoo.cloudisk.feedback;

import com.qihoo.cloudisk.sdk.net.model.NetModel;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.MultipartBody;

import rx.Observable;

public interface FeedbackService {
    @Multipart
    @POST("upload")
    Observable<NetModel> uploadFeedback(@Query("project") String project,
                                              @Query("ver") String version,
                                              @Part("content") String content,
                                              @Part("tag") String tag,
                                              @Part("umsg") String umsg,
                                              @Part("contact") String contact,
                                              @Part("sys") String sys,
                                              @Part("verify") String verify,
                                              @Part MultipartBody.Part param,
                                              @Part MultipartBody.Part... image
                                              );
}
