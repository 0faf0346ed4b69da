/*
 * Same as DownloadService, except that fetchDownloadModel calls the SSync info endpoint. Block
 * metadata and block downloads use the inherited calls unchanged.
 */
package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.core.transport.download.DownloadModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.l;

import rx.Observable;

public class SyncDownloadService extends DownloadService {

    public SyncDownloadService(l factory) {
        super(factory);
    }

    @Override
    public Observable<DownloadModel> fetchDownloadModel(String node, String msyncId) {
        return api.getSyncDownloadInfo(node, msyncId);
    }

}
