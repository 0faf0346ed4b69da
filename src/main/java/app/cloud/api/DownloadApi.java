package app.cloud.api;

import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import app.download.manager.TaskInfoParser;
import d.j.c.r.m.p.b.p.b_2;
import d.j.c.r.m.p.b.p.e_2;
import d.j.c.r.m.p.b.p.g_2;
import d.j.c.r.m.p.b.p.k;
import d.j.c.r.m.p.b.p.q;
import d.j.c.r.m.p.b.p.v;

import rx.Observable;

/**
 * Every call goes to intf.php, and the method query parameter picks the server operation. Only the
 * two block calls here take the server host argument.
 */
public interface DownloadApi {
    // 下载块信息
    @g_2
    @q("intf.php?method=Download.getMetaInfo")
    Observable<BlockInfoResponse> getMetaInfo(@k("key.server.host") String host,
                                              @v("nid") String nid,
                                              @e_2("owner_qid") String ownerQid,
                                              @b_2("fhash") String fileHash,
                                              @b_2("dt") String dt);

    // 下载块内容
    @g_2
    @q("intf.php?method=Download.downloadBlock")
    Observable<RawBytesHolder> downloadBlock(@k("key.server.host") String host,
                                             @e_2("owner_qid") String ownerQid,
                                             @e_2("fname") String fname,
                                             @e_2("bsize") long bsize,
                                             @b_2("bhash") String bhash,
                                             @b_2("dt") String dt,
                                             @b_2("encrypt") String encryptMode);

    /**
     * Takes a nids value, while the SSync variant below takes a single nid. SSyncDownloadApiClient
     * passes its nids argument straight into that nid.
     */
    @g_2
    @q("intf.php?method=MSync.getDownloadInfo")
    Observable<TaskInfoParser> getMSyncDownloadInfo(@b_2("nids") String nids,
                                                    @e_2("owner_qid") String ownerQid);


    @g_2
    @q("intf.php?method=SSync.getDownloadInfo")
    Observable<TaskInfoParser> getSSyncDownloadInfo(@b_2("nid") String nid,
                                                    @e_2("owner_qid") String ownerQid);

}
