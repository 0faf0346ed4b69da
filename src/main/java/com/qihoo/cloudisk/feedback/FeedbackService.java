package com.qihoo.cloudisk.feedback;

import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.n;
import retrofit2.http.POST;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.s;
import retrofit2.http.Query;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * The log part may be null when zipping fails or was not requested. Image entries may be null for
 * empty paths.
 */
public interface FeedbackService {
    @n
    @POST("upload")
    Observable<NetModel> uploadFeedback(@Query("project") String project,
                                              @Query("ver") String version,
                                              @s(a = "content") String content,
                                              @s(a = "tag") String tag,
                                              @s(a = "umsg") String umsg,
                                              @s(a = "contact") String contact,
                                              @s(a = "sys") String sys,
                                              @s(a = "verify") String verify,
                                              @s MultipartBody.Part param,
                                              @s MultipartBody.Part... image
                                              );
}
