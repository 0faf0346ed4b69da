/*
 * Variant of UploadService whose address and add-file calls use SSync method names instead of
 * MSync. Token, upload, block and commit requests are inherited unchanged.
 */
package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.l;

import rx.Observable;

public class SyncUploadService extends UploadService {

    public SyncUploadService(l factory) {
        super(factory);
    }

    @SuppressWarnings("all")
    @Override
    public Observable<JsonModel> requestDownloadUrl(String id, String remoteFile, long fileSize, String ctime, String mTime, String attr, String fileHash, String crcSum, String isDir, String x, String h) {
        // Same arguments as the parent; only the method string passed in the query differs.
        return api.callMethod("SSync.getAddr", id, remoteFile, fileSize, ctime, mTime, attr, fileHash, crcSum, isDir, x, h);
    }

    @SuppressWarnings("all")
    @Override
    public Observable<JsonModel> requestFileMeta(String id, String token, String extra, String isDir) {
        return api.callWithToken("SSync.addFile", id, token, extra, isDir);
    }
}
