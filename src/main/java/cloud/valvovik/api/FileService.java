/*
 * Declares the remote endpoints as Retrofit methods. Each is a form-encoded POST to a relative
 * path resolved against the client's base URL, and each returns an rx Observable that parses the
 * reply into the named response type. Some methods take fixed @Field arguments, while others take
 * an ArrayMap passed as @FieldMap, whose keys become form field names. Retrofit rejects null
 * values in such a map, which is why callers add optional keys only when they are present.
 */
package cloud.valvovik.api;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.FieldMap;
import androidx.collection.ArrayMap;

import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.media.AudioFileResponse;
import app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.NodePageResponse;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.cloud.disk.sdk.net.bean.node.UrlsResponse;
import app.department.model.PermissionInfo;

import rx.Observable;

public interface FileService {
    @FormUrlEncoded
    @POST("MFileShare.setPermission")
    Observable<NetResponse> setPermission(@Field("path") String path, @Field("permissions") String
            permissions);

    /**
     * Shared by key search and category search, and the map's Object values are sent in their
     * string form.
     */
    @FormUrlEncoded
    @POST("MFile.searchList")
    Observable<NodePageResponse> searchList(@FieldMap ArrayMap<String, Object> map);

    /**
     * Sends qid, eid, path_arr and dest as four separate form fields.
     */
    @FormUrlEncoded
    @POST("MFile.copyByPath")
    Observable<NetResponse> copyByPath(@Field("qid") String qid,
                                       @Field("eid") String eid,
                                       @Field("path_arr") String paths,
                                       @Field("dest") String destPath);

    /**
     * The size field carries the caller's type string unchanged.
     */
    @FormUrlEncoded
    @POST("MFile.getThumbByPath")
    Observable<UrlsResponse> getThumbByPath(@Field("paths") String paths, @Field("owner_qid") String
            qid, @Field("size") String request_dimension);

    @FormUrlEncoded
    @POST("Video.getPlayUrlByPath")
    Observable<VideoUrlsResponse> getPlayUrlByPath(@Field("fname") String path, @Field("owner_qid") String
            ownerqid);

    @FormUrlEncoded
    @POST("MFile.getNodeList")
    Observable<SyncResponse> getNodeList(@FieldMap ArrayMap<String, String> map);

    @FormUrlEncoded
    @POST("MFile.createDir")
    Observable<NodeModel> createDir(@FieldMap ArrayMap<String, String> map);

    @FormUrlEncoded
    @POST("Sync.getAudioOutputUrl")
    Observable<AudioFileResponse> getAudioOutputUrl(@Field("path") String path,
                                                    @Field("owner_qid") String owner_qid);

    /**
     * The path field holds the ConfigCodec-encoded list of owner and path pairs rather than one
     * path.
     */
    @FormUrlEncoded
    @POST("MFile.getAllNodeByPath")
    Observable<NodeListResponse> getAllNodeByPath(@Field("qid") String qid,
                                                  @Field("eid") String eid,
                                                  @Field("path") String paths);

    @FormUrlEncoded
    @POST("MFile.recycle")
    Observable<NetResponse> recycleFiles(@FieldMap ArrayMap<String, String> map);

    @FormUrlEncoded
    @POST("MFileShare.getShareNodeList")
    Observable<SyncResponse> getShareNodeList(@FieldMap ArrayMap<String, String> params);

    @FormUrlEncoded
    @POST("MFile.move")
    Observable<NodeModel> moveFile(@FieldMap ArrayMap<String, String> params);

    @FormUrlEncoded
    @POST("MFile.getNodeListByCategory")
    Observable<SyncResponse> getNodeListByCategory(@FieldMap ArrayMap<String, String> params);

    @FormUrlEncoded
    @POST("MFileShare.getPermission")
    Observable<PermissionInfo> getPermission(@Field("path") String path);

    @FormUrlEncoded
    @POST("MFile.rename")
    Observable<NetResponse> renameFile(@FieldMap ArrayMap<String, String> params);

    @FormUrlEncoded
    @POST("MFileShare.searchShareList")
    Observable<NodePageResponse> searchShareList(@FieldMap ArrayMap<String, Object> map);

    /**
     * Full-text search posts to a different endpoint group from the other search calls, but it
     * returns the same NodePageResponse page type.
     */
    @FormUrlEncoded
    @POST("FullTextSearch.query")
    Observable<NodePageResponse> queryFullText(@FieldMap ArrayMap<String, Object> map);

}
