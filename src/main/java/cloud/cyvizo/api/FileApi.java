/*
 * Declares the safe box file endpoints as a Retrofit interface, built into a proxy by
 * SafeBoxManager. Every method posts form fields and returns an Observable of the parsed response.
 * Owner and user ids travel as qid, owner_qid and eid fields next to the paths they qualify.
 */
package cloud.cyvizo.api;

import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.cloud.disk.sdk.net.bean.node.UrlsResponse;
import app.cloud.disk.sdk.net.bean.media.AudioFileResponse;
import app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface FileApi {

    /**
     * The path field takes one encoded string, not a single path. SafeBoxManager.getNodeDetails
     * fills it with the encoded list of owner and path pairs.
     */
    @FormUrlEncoded
    @POST("SFile.getAllNodeByPath")
    Observable<NodeListResponse> getAllNodeByPath(@Field("qid") String qid,
                                                  @Field("eid") String localXid,
                                                  @Field("path") String paths);

    @FormUrlEncoded
    @POST("SFile.rename")
    Observable<NetResponse> renameFile(@Field("src_name") String name,
                                       @Field("new_name") String newName,
                                       @Field("owner_qid") String ownerQid,
                                       @Field("qid") String qid,
                                       @Field("eid") String eid);

    /**
     * A listing is requested by start offset and count. thumb and isdesc go out as their string
     * forms, for example "true" and "1".
     */
    @FormUrlEncoded
    @POST("SFile.getNodeList")
    Observable<SyncResponse> getNodeList(@Field("qid") String qid,
                                         @Field("eid") String eid,
                                         @Field("owner_qid") String ownerQid,
                                         @Field("path") String path,
                                         @Field("update_key") String updateKey,
                                         @Field("skey") String skey,
                                         @Field("thumb") boolean thumb,
                                         @Field("isdesc") int isDesc,
                                         @Field("start") long start,
                                         @Field("count") long count);

    /**
     * Unlike rename, this returns the parsed node model rather than a plain status response.
     */
    @FormUrlEncoded
    @POST("SFile.move")
    Observable<NodeModel> moveFile(@Field("src_name") String name,
                                   @Field("new_name") String newName);

    @FormUrlEncoded
    @POST("SFile.createDir")
    Observable<NodeModel> createDir(@Field("fname") String name,
                                    @Field("owner_qid") String ownerQid);

    @FormUrlEncoded
    @POST("SFile.recycle")
    Observable<NetResponse> recycleFile(@Field("fname") String name,
                                        @Field("owner_qid") String ownerQid);


    @FormUrlEncoded
    @POST("SSync.getAudioOutputUrl")
    Observable<AudioFileResponse> getAudioOutputUrl(@Field("path") String path,
                                                    @Field("owner_qid") String ownerQid);

    /**
     * The path argument is sent in the field named paths, and the owner in owner_qid.
     */
    @FormUrlEncoded
    @POST("SFile.getThumbByPath")
    Observable<UrlsResponse> getThumbByPath(@Field("paths") String path,
                                            @Field("owner_qid") String ownerQid,
                                            @Field("size") String size);

    /**
     * The safebox flag is a string; SafeBoxManager.getPlayUrl always passes "1".
     */
    @FormUrlEncoded
    @POST("Video.getPlayUrlByPath")
    Observable<VideoUrlsResponse> getPlayUrlByPath(@Field("fname") String path,
                                                   @Field("owner_qid") String ownerQid,
                                                   @Field("safebox") String safebox);

    /**
     * Moves the given paths into the safe box under the directory sent as new_ppath.
     * transportFromSafeBox below does the same in the other direction.
     */
    @FormUrlEncoded
    @POST("SFile.transportToSafeBox")
    Observable<NetResponse> transportToSafeBox(@Field("paths") String paths,
                                               @Field("new_ppath") String dirName);

    @FormUrlEncoded
    @POST("SFile.transportFromSafeBox")
    Observable<NetResponse> transportFromSafeBox(@Field("paths") String paths,
                                                 @Field("new_ppath") String dir);
}
