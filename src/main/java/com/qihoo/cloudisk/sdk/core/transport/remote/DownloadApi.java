/*
 * Retrofit interface for the download endpoints, each a form-encoded POST to intf.php that returns
 * an RxJava Observable. The two info calls differ only in method name, MSync versus SSync.
 * getMetaInfo yields a DownloadBlockModel listing blocks, and downloadBlock yields raw BinaryData
 * for one block.
 */
package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockModel;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadModel;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.b;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.k;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface DownloadApi {

    /**
     * Used by DownloadService. SyncDownloadService swaps in the SSync variant below.
     */
    @FormUrlEncoded
    @POST("intf.php?method=MSync.getDownloadInfo")
    Observable<DownloadModel> getMultiDownloadInfo(@b(a = "nids") String node, @Field("owner_qid") String msyncId);

    @FormUrlEncoded
    @POST("intf.php?method=SSync.getDownloadInfo")
    Observable<DownloadModel> getSyncDownloadInfo(@b(a = "nid") String nodeId, @Field("owner_qid") String msyncId);

    /**
     * nid goes in the URL query while owner_qid goes in the form body. The result is parsed into
     * DownloadBlockModel.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Download.getMetaInfo")
    Observable<DownloadBlockModel> getMetaInfo(@k(a = "key.server.host") String host,
                                               @Query("nid") String node,
                                               @Field("owner_qid") String msyncId,
                                               @b(a = "fhash") String fHash,
                                               @b(a = "dt") String download);

    /**
     * Returns the block body as BinaryData rather than as a parsed model.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Download.downloadBlock")
    Observable<BinaryData> downloadBlock(@k(a = "key.server.host") String host,
                                         @Field("owner_qid") String msyncId,
                                         @Field("fname") String fileName,
                                         @Field("bsize") long bsize,
                                         @b(a = "bhash") String bHash,
                                         @b(a = "dt") String dt,
                                         @b(a = "encrypt") String encrypt);

}
