/*
 * Declares the Retrofit upload endpoints, each a POST to intf.php that returns an RxJava
 * Observable of JsonObjectResponse. The four Upload.* calls name their method in the path and take
 * a per-call host in the key.server.host header. sendCommit and sendAddressRequest instead take
 * the method name as a query argument, so one declaration serves several server methods;
 * UploadApiClient and SSyncUploadApiClient use this for MSync and SSync. The multipart calls send
 * each scalar as its own part beside the data part and put devname in the query string.
 */
package app.cloud.api;

import app.common.network.JsonObjectResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

public interface UploadApi {

    /**
     * Sends the file metadata and the content part in one request, including an encrypt value that
     * requestUpload does not take.
     */
    @Multipart
    @POST("intf.php?method=Upload.uploadFile")
    Observable<JsonObjectResponse> uploadFile(@Header("key.server.host") String host,
                                              @Part("owner_qid") String owner_qid,
                                              @Part("fname") String fname,
                                              @Part("fsize") long fsize,
                                              @Part("fctime") String fctime,
                                              @Part("fmtime") String fmtime,
                                              @Part("fattr") String fattr,
                                              @Part("fhash") String fhash,
                                              @Part("tk") String tk,
                                              @Part("is_createdir") String isCreateDir,
                                              @Part("encrypt") String encrypt,
                                              @Part MultipartBody.Part body,
                                              @Query("devname") String devname
    );


    /**
     * bidx, boffset and bsize are sent as separate parts next to body. bsize is typed int while
     * boffset is long, so a bsize above Integer.MAX_VALUE cannot be passed. encrypt and compress
     * travel as text parts.
     */
    @Multipart
    @POST("intf.php?method=Upload.block")
    Observable<JsonObjectResponse> uploadBlock(@Header("key.server.host") String host,
                                               @Part("owner_qid") String owner_qid,
                                               @Part("tid") String tid,
                                               @Part("bhash") String bhash,
                                               @Part("bidx") int bidx,
                                               @Part("boffset") long boffset,
                                               @Part("bsize") int bsize,
                                               @Part("encrypt") String encrypt,
                                               @Part("compress") String compress,
                                               @Part MultipartBody.Part body,
                                               @Query("devname") String devname
    );

    /**
     * 上传区块后，调用commit确认请求完成并把文件入库
     **/
    @FormUrlEncoded
    @POST("intf.php?method=Upload.commit")
    Observable<JsonObjectResponse> commitUpload(@Header("key.server.host") String host,
                                                @Field("owner_qid") String owner_qid,
                                                @Query("tid") String tid,
                                                @Query("is_createdir") String isCreateDir
    );

    /**
     * 请求上传地址，并验证是否可以上传或秒传
     **/
    @Multipart
    @POST("intf.php?method=Upload.request")
    Observable<JsonObjectResponse> requestUpload(@Header("key.server.host") String host,
                                                 @Part("owner_qid") String owner_qid,
                                                 @Part("fname") String fname,
                                                 @Part("fsize") long fsize,
                                                 @Part("fctime") String fctime,
                                                 @Part("fmtime") String fmtime,
                                                 @Part("fattr") String fattr,
                                                 @Part("fhash") String fhash,
                                                 @Part("tk") String tk,
                                                 @Part("is_createdir") String isCreateDir,
                                                 @Part MultipartBody.Part body,
                                                 @Query("devname") String devname
    );

    /**
     * Unlike commitUpload, this call sends no host header and lets the caller choose the method,
     * such as MSync.addFile or SSync.addFile. owner_qid goes in the form body, and tk, etk and
     * is_createdir go in the query.
     */
    @FormUrlEncoded
    @POST("intf.php")
    Observable<JsonObjectResponse> sendCommit(@Query("method") String method,
                                              @Field("owner_qid") String owner_qid,
                                              @Query("tk") String tk,
                                              @Query("etk") String etk,
                                              @Query("is_createdir") String isCreateDir
    );

    /**
     * Form-encoded, unlike the multipart requestUpload, so no file part is sent. The metadata and
     * fsum go in the body, x and h go in the query, and callers pass MSync.getAddr or
     * SSync.getAddr as method.
     */
    @FormUrlEncoded
    @POST("intf.php")
    Observable<JsonObjectResponse> sendAddressRequest(@Query("method") String method,
                                                      @Field("owner_qid") String owner_qid,
                                                      @Field("fname") String fname,
                                                      @Field("fsize") long fsize,
                                                      @Field("fctime") String fctime,
                                                      @Field("fmtime") String fmtime,
                                                      @Field("fattr") String fattr,
                                                      @Field("fhash") String fhash,
                                                      @Field("fsum") String fsum,
                                                      @Field("is_createdir") String isCreateDir,
                                                      @Query("x") String x,
                                                      @Query("h") String h
    );


}
