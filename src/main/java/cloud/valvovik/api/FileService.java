package cloud.valvovik.api;

import app.drive.client.core.net.call.http.annotation.ApiPath;
import app.drive.client.core.net.call.http.annotation.FieldMap;
import app.drive.client.core.net.call.http.annotation.FieldParam;
import app.drive.client.core.net.call.http.annotation.FormField;
import app.drive.client.core.net.call.http.annotation.FormUrlEncoded;
import app.drive.client.core.net.call.http.annotation.Headers;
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
    @ApiPath("MFileShare.setPermission")
    Observable<NetResponse> setPermission(@FormField("path") String path, @FormField("permissions") String
            permissions);

    @Headers
    @ApiPath("MFile.searchList")
    Observable<NodePageResponse> searchList(@FieldMap c.d.a<String, Object> map);

    @Headers
    @ApiPath("MFile.copyByPath")
    Observable<NetResponse> copyByPath(@FieldParam("qid") String qid,
                                       @FieldParam("eid") String eid,
                                       @FieldParam("path_arr") String paths,
                                       @FieldParam("dest") String destPath);

    /**
     * qid is sent as owner_qid, and request_dimension as size.
     */
    @Headers
    @ApiPath("MFile.getThumbByPath")
    Observable<UrlsResponse> getThumbByPath(@FieldParam("paths") String paths, @FieldParam("owner_qid") String
            qid, @FieldParam("size") String request_dimension);

    /**
     * path is sent as fname.
     */
    @Headers
    @ApiPath("Video.getPlayUrlByPath")
    Observable<VideoUrlsResponse> getPlayUrlByPath(@FieldParam("fname") String path, @FieldParam("owner_qid") String
            ownerqid);

    @Headers
    @ApiPath("MFile.getNodeList")
    Observable<SyncResponse> getNodeList(@FieldMap c.d.a<String, String> map);

    @Headers
    @ApiPath("MFile.createDir")
    Observable<NodeModel> createDir(@FieldMap c.d.a<String, String> map);

    @Headers
    @ApiPath("Sync.getAudioOutputUrl")
    Observable<AudioFileResponse> getAudioOutputUrl(@FieldParam("path") String path,
                                                    @FieldParam("owner_qid") String owner_qid);

    /**
     * path carries the encoded owner and name list built by getAllNodesOf.
     */
    @Headers
    @ApiPath("MFile.getAllNodeByPath")
    Observable<NodeListResponse> getAllNodeByPath(@FieldParam("qid") String qid,
                                                  @FieldParam("eid") String eid,
                                                  @FieldParam("path") String paths);

    /**
     * The recycle target arrives under fname, not path.
     */
    @Headers
    @ApiPath("MFile.recycle")
    Observable<NetResponse> recycleFiles(@FieldMap c.d.a<String, String> map);

    @Headers
    @ApiPath("MFileShare.getShareNodeList")
    Observable<SyncResponse> getShareNodeList(@FieldMap c.d.a<String, String> params);

    /**
     * Expects src_name and new_name, the same keys rename uses.
     */
    @Headers
    @ApiPath("MFile.move")
    Observable<NodeModel> moveFile(@FieldMap c.d.a<String, String> params);

    @Headers
    @ApiPath("MFile.getNodeListByCategory")
    Observable<SyncResponse> getNodeListByCategory(@FieldMap c.d.a<String, String> params);

    @Headers
    @ApiPath("MFileShare.getPermission")
    Observable<PermissionInfo> getPermission(@FieldParam("path") String path);

    @Headers
    @ApiPath("MFile.rename")
    Observable<NetResponse> renameFile(@FieldMap c.d.a<String, String> params);

    @Headers
    @ApiPath("MFileShare.searchShareList")
    Observable<NodePageResponse> searchShareList(@FieldMap c.d.a<String, Object> map);

    @Headers
    @ApiPath("FullTextSearch.query")
    Observable<NodePageResponse> queryFullText(@FieldMap c.d.a<String, Object> map);

}
