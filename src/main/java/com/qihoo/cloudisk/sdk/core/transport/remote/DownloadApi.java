package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockModel;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadModel;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.b;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.e;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.g;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.k;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.q;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.v;

import rx.Observable;

/**
 * Every call here goes to intf.php with the server method fixed in the path string. In UploadApi,
 * two calls instead take the method as an argument.
 */
public interface DownloadApi {

    @g
    @q(a = "intf.php?method=MSync.getDownloadInfo")
    Observable<DownloadModel> getMultiDownloadInfo(@b(a = "nids") String node, @e(a = "owner_qid") String msyncId);

    /**
     * Same request as getMultiDownloadInfo but against SSync, and it sends a single nid where the
     * MSync form sends nids.
     */
    @g
    @q(a = "intf.php?method=SSync.getDownloadInfo")
    Observable<DownloadModel> getSyncDownloadInfo(@b(a = "nid") String nodeId, @e(a = "owner_qid") String msyncId);

    @g
    @q(a = "intf.php?method=Download.getMetaInfo")
    Observable<DownloadBlockModel> getMetaInfo(@k(a = "key.server.host") String host,
                                               @v(a = "nid") String node,
                                               @e(a = "owner_qid") String msyncId,
                                               @b(a = "fhash") String fHash,
                                               @b(a = "dt") String download);

    /**
     * bsize is a long here, while UploadApi.uploadBlock sends it as an int.
     */
    @g
    @q(a = "intf.php?method=Download.downloadBlock")
    Observable<BinaryData> downloadBlock(@k(a = "key.server.host") String host,
                                         @e(a = "owner_qid") String msyncId,
                                         @e(a = "fname") String fileName,
                                         @e(a = "bsize") long bsize,
                                         @b(a = "bhash") String bHash,
                                         @b(a = "dt") String dt,
                                         @b(a = "encrypt") String encrypt);

}
