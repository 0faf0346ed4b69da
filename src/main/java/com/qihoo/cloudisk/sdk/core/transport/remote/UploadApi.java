/*
 * Retrofit interface for the upload endpoints on intf.php, each returning an RxJava Observable of
 * JsonModel. The two generic calls take the method name as a query parameter, so one signature
 * serves both MSync and SSync. The rest fix the method in the path. UploadService forwards to each
 * of these positionally, so parameter order here is part of the contract.
 */
package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.b;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.k;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.n;
import retrofit2.http.POST;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.s;
import retrofit2.http.Query;

import rx.Observable;

public interface UploadApi {

    /**
     * The method query picks the server method, for example MSync.getAddr or SSync.getAddr. The
     * file details go in the form body, while x and h go in the query string.
     */
    @FormUrlEncoded
    @POST("intf.php")
    Observable<JsonModel> callMethod(@Query("method") String method,
                                     @Field("owner_qid") String id,
                                     @Field("fname") String remoteFile,
                                     @Field("fsize") long fileSize,
                                     @Field("fctime") String createTime,
                                     @Field("fmtime") String modifyTime,
                                     @Field("fattr") String attribute,
                                     @Field("fhash") String fileHash,
                                     @Field("fsum") String crcSum,
                                     @Field("is_createdir") String isDir,
                                     @Query("x") String x,
                                     @Query("h") String h);


    /**
     * owner_qid is the only form field; tk, etk and is_createdir go in the query string. Callers
     * pass MSync.addFile or SSync.addFile as the method.
     */
    @FormUrlEncoded
    @POST("intf.php")
    Observable<JsonModel> callWithToken(@Query("method") String method,
                                        @Field("owner_qid") String id,
                                        @Query("tk") String token,
                                        @Query("etk") String extra,
                                        @Query("is_createdir") String isDir);


    /**
     * Takes the same file fields as callMethod, plus tk, a file part and devname. Its method is
     * fixed in the path, and it has no fsum, x or h.
     */
    @n
    @POST("intf.php?method=Upload.request")
    Observable<JsonModel> uploadRequest(@k(a = "key.server.host") String host,
                                        @s(a = "owner_qid") String id,
                                        @s(a = "fname") String remoteFile,
                                        @s(a = "fsize") long fileSize,
                                        @s(a = "fctime") String createTime,
                                        @s(a = "fmtime") String modifyTime,
                                        @s(a = "fattr") String attribute,
                                        @s(a = "fhash") String fileHash,
                                        @s(a = "tk") String token,
                                        @s(a = "is_createdir") String isDir,
                                        @s okhttp3.v.b file,
                                        @b(a = "devname") String devName);


    /**
     * Differs from uploadRequest only by the encrypt value placed before the file part, so callers
     * must keep that position.
     */
    @n
    @POST("intf.php?method=Upload.uploadFile")
    Observable<JsonModel> uploadFile(@k(a = "key.server.host") String host,
                                     @s(a = "owner_qid") String id,
                                     @s(a = "fname") String remoteFile,
                                     @s(a = "fsize") long fileSize,
                                     @s(a = "fctime") String createTime,
                                     @s(a = "fmtime") String modifyTime,
                                     @s(a = "fattr") String attribute,
                                     @s(a = "fhash") String fileHash,
                                     @s(a = "tk") String tk,
                                     @s(a = "is_createdir") String isDir,
                                     @s(a = "encrypt") String encrypt,
                                     @s okhttp3.v.b file,
                                     @b(a = "devname") String devName);



    /**
     * bidx, boffset, bsize and bhash use the same keys as DownloadBlockInfo's serialized fields.
     * bidx and bsize are int while boffset is long, so offsets above 2 GiB still fit.
     */
    @n
    @POST("intf.php?method=Upload.block")
    Observable<JsonModel> uploadBlock(@k(a = "key.server.host") String host,
                                      @s(a = "owner_qid") String id,
                                      @s(a = "tid") String tid,
                                      @s(a = "bhash") String bhash,
                                      @s(a = "bidx") int bidx,
                                      @s(a = "boffset") long boffset,
                                      @s(a = "bsize") int bsize,
                                      @s(a = "encrypt") String encrypt,
                                      @s(a = "compress") String compress,
                                      @s okhttp3.v.b data,
                                      @b(a = "devname") String devName);


    /**
     * Form-encoded, with owner_qid in the body and tid and is_createdir in the query. It carries
     * no file data.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Upload.commit")
    Observable<JsonModel> commitUpload(@k(a = "key.server.host") String host,
                                       @Field("owner_qid") String id,
                                       @Query("tid") String tid,
                                       @Query("is_createdir") String isDir);

}
