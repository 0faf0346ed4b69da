/*
 * Declares three Retrofit endpoints for document preview, each returning an rx Observable: block
 * metadata, server-side conversion, and download of a single block. With the doc API,
 * PreviewDownloader calls convertDocument first, then fetchMetaInfo, then downloadBlock once for
 * each block listed in the metadata. Every method takes a serialized ServerHost as its first
 * argument, and dt comes from the download model or from the block entry.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockModel;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.b;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.k;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface PreviewApi {

    @POST("intf.php?method=Preview.getMetaInfo")
    Observable<DownloadBlockModel> fetchMetaInfo(
            @k(a = "key.server.host") String hostHeader,
            @Query("nid") String nid,
            @b(a = "fhash") String fhash,
            @b(a = "dt") String dt
    );

    @FormUrlEncoded
    @POST("intf.php?method=Preview.documentConvert")
    Observable<ConvertModel> convertDocument(
            @k(a = "key.server.host") String hostHeader,
            @Field("fhash") String fileHash,
            @Field("fname") String fileName,
            @Field("file_hosts") String hosts,
            @b(a = "dt") String dt
    );

    /**
     * encrypt is "0" when the host uses HTTPS and "1" otherwise; with "1" the caller decrypts the
     * returned bytes before checking them.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Preview.downloadBlock")
    Observable<BinaryData> downloadBlock(
            @k(a = "key.server.host") String hostHeader,
            @Field("owner_qid") String ownerQid,
            @b(a = "bhash") String bhash,
            @b(a = "dt") String dt,
            @b(a = "encrypt") String encrypt
    );


}
