package cloud.cyvizo.api;

import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.cloud.disk.sdk.net.bean.node.UrlsResponse;
import app.cloud.disk.sdk.net.bean.media.AudioFileResponse;
import app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse;

import d.j.c.r.m.p.b.p.e_2;
import d.j.c.r.m.p.b.p.g_2;
import d.j.c.r.m.p.b.p.q;

import rx.Observable;

/**
 * Remote file operations. Every argument is passed as given, and callers build any multi-path
 * strings themselves.
 */
public interface FileApi {

    /**
     * getNodeDetails fills paths with the ConfigCodec encoding of owner and name pairs, not a
     * plain path.
     */
    @g_2
    @q("SFile.getAllNodeByPath")
    Observable<NodeListResponse> getAllNodeByPath(@e_2("qid") String qid,
                                                  @e_2("eid") String localXid,
                                                  @e_2("path") String paths);

    @g_2
    @q("SFile.rename")
    Observable<NetResponse> renameFile(@e_2("src_name") String name,
                                       @e_2("new_name") String newName,
                                       @e_2("owner_qid") String ownerQid,
                                       @e_2("qid") String qid,
                                       @e_2("eid") String eid);

    @g_2
    @q("SFile.getNodeList")
    Observable<SyncResponse> getNodeList(@e_2("qid") String qid,
                                         @e_2("eid") String eid,
                                         @e_2("owner_qid") String ownerQid,
                                         @e_2("path") String path,
                                         @e_2("update_key") String updateKey,
                                         @e_2("skey") String skey,
                                         @e_2("thumb") boolean thumb,
                                         @e_2("isdesc") int isDesc,
                                         @e_2("start") long start,
                                         @e_2("count") long count);

    @g_2
    @q("SFile.move")
    Observable<NodeModel> moveFile(@e_2("src_name") String name,
                                   @e_2("new_name") String newName);

    @g_2
    @q("SFile.createDir")
    Observable<NodeModel> createDir(@e_2("fname") String name,
                                    @e_2("owner_qid") String ownerQid);

    @g_2
    @q("SFile.recycle")
    Observable<NetResponse> recycleFile(@e_2("fname") String name,
                                        @e_2("owner_qid") String ownerQid);


    @g_2
    @q("SSync.getAudioOutputUrl")
    Observable<AudioFileResponse> getAudioOutputUrl(@e_2("path") String path,
                                                    @e_2("owner_qid") String ownerQid);

    /**
     * getThumbnails passes paths, owners and size through unchanged, each as a single string.
     */
    @g_2
    @q("SFile.getThumbByPath")
    Observable<UrlsResponse> getThumbByPath(@e_2("paths") String path,
                                            @e_2("owner_qid") String ownerQid,
                                            @e_2("size") String size);

    /**
     * getPlayUrl always passes "1" for safebox.
     */
    @g_2
    @q("Video.getPlayUrlByPath")
    Observable<VideoUrlsResponse> getPlayUrlByPath(@e_2("fname") String path,
                                                   @e_2("owner_qid") String ownerQid,
                                                   @e_2("safebox") String safebox);

    /**
     * Both transport calls take all paths as one string plus a target directory. moveToSafeBox and
     * moveFromSafeBox pass these through unchanged.
     */
    @g_2
    @q("SFile.transportToSafeBox")
    Observable<NetResponse> transportToSafeBox(@e_2("paths") String paths,
                                               @e_2("new_ppath") String dirName);

    @g_2
    @q("SFile.transportFromSafeBox")
    Observable<NetResponse> transportFromSafeBox(@e_2("paths") String paths,
                                                 @e_2("new_ppath") String dir);
}
