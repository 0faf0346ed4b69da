/*
 * Declares the Retrofit endpoints for reading a file back block by block and for fetching sync
 * download info. Each is a form POST to intf.php whose method name rides in the URL query, and
 * each result arrives as an RxJava Observable. owner_qid is sent in the form body of every call,
 * while ids, hashes and dt go in the query string. Only the two block calls carry a per-call host,
 * in the key.server.host header.
 */
package app.cloud.api;

import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import app.download.manager.TaskInfoParser;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface DownloadApi {
    // 下载块信息
    @FormUrlEncoded
    @POST("intf.php?method=Download.getMetaInfo")
    Observable<BlockInfoResponse> getMetaInfo(@Header("key.server.host") String host,
                                              @Query("nid") String nid,
                                              @Field("owner_qid") String ownerQid,
                                              @Query("fhash") String fileHash,
                                              @Query("dt") String dt);

    // 下载块内容
    @FormUrlEncoded
    @POST("intf.php?method=Download.downloadBlock")
    Observable<RawBytesHolder> downloadBlock(@Header("key.server.host") String host,
                                             @Field("owner_qid") String ownerQid,
                                             @Field("fname") String fname,
                                             @Field("bsize") long bsize,
                                             @Query("bhash") String bhash,
                                             @Query("dt") String dt,
                                             @Query("encrypt") String encryptMode);

    /**
     * Sends its ids under the query key nids, where the SSync variant below uses nid.
     */
    @FormUrlEncoded
    @POST("intf.php?method=MSync.getDownloadInfo")
    Observable<TaskInfoParser> getMSyncDownloadInfo(@Query("nids") String nids,
                                                    @Field("owner_qid") String ownerQid);


    /**
     * SSyncDownloadApiClient maps its getMSyncDownloadInfo calls onto this method.
     */
    @FormUrlEncoded
    @POST("intf.php?method=SSync.getDownloadInfo")
    Observable<TaskInfoParser> getSSyncDownloadInfo(@Query("nid") String nid,
                                                    @Field("owner_qid") String ownerQid);

}
