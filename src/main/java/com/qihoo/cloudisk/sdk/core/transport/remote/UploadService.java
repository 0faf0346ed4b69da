/*
 * Implements JsonApi by forwarding each request method to one UploadApi call on a dynamically
 * proxied instance, so every call passes through ServiceInvocationHandler. requestDownloadUrl and
 * requestFileMeta pass a fixed MSync method name to the generic calls, and SyncUploadService
 * overrides them with SSync names. The other four map one to one onto the fixed Upload endpoints.
 */
package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.core.transport.JsonApi;
import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.l;
import com.qihoo.cloudisk.sdk.net.support.token.ServiceInvocationHandler;

import java.lang.reflect.Proxy;

import okhttp3.v;

import rx.Observable;

public class UploadService implements JsonApi {

    /**
     * Protected so that SyncUploadService reuses the same proxied instance.
     */
    protected UploadApi api;

    public UploadService(l factory) {
        UploadApi originApi = factory.a(UploadApi.class);
        // Each UploadApi method, generic or fixed, reaches the factory-built instance only through
        // the handler's invoke.
        api = (UploadApi) Proxy.newProxyInstance(UploadApi.class.getClassLoader(),
            new Class<?>[]{UploadApi.class},
            new ServiceInvocationHandler(originApi));
    }

    @SuppressWarnings("all") @Override
    public Observable<JsonModel> requestDownloadUrl(String id, String remoteFile, long fileSize, String ctime,
                                                    String mTime, String attr, String fileHash, String crcSum,
                                                    String isDir, String x, String h) {
        // Sends MSync.getAddr through the generic callMethod, with the file fields as form data
        // and x and h as query values.
        return api.callMethod("MSync.getAddr", id, remoteFile, fileSize, ctime, mTime, attr, fileHash, crcSum, isDir, x, h);
    }

    @SuppressWarnings("all") @Override
    public Observable<JsonModel> requestUploadToken(String host, String uid, String remoteFile, long fileSize,
                                           String createTime, String modifyTime, String attribute, String fileHash,
                                           String token, String isDir, v.b file, String devName) {
        // requestUploadToken maps to Upload.request, whose call lacks the encrypt value that
        // requestUploadUrl passes on.
        return api.uploadRequest(host, uid, remoteFile, fileSize, createTime, modifyTime, attribute, fileHash, token, isDir, file, devName);
    }

    @SuppressWarnings("all") @Override
    public Observable<JsonModel> requestUploadUrl(String host, String uid, String remoteFile, long fileSize,
                                                  String createTime, String modifyTime, String attr, String fileHash,
                                                  String token, String isDir, String encrypt, v.b file, String devName) {

        return api.uploadFile(host, uid, remoteFile, fileSize, createTime, modifyTime, attr, fileHash, token, isDir, encrypt, file, devName);
    }

    @SuppressWarnings("all") @Override
    public Observable<JsonModel> requestUploadBlock(String host, String id, String tid, String blockHash, int bidx,
                                           long boffset, int bsize, String encrypt, String compress, v.b data, String devName) {
        return api.uploadBlock(host, id, tid, blockHash, bidx, boffset, bsize, encrypt, compress, data, devName);
    }

    @SuppressWarnings("all") @Override
    public Observable<JsonModel> requestFileInfo(String host, String id, String tid, String isDir) {
        // requestFileInfo maps to Upload.commit, sending only tid and is_createdir besides
        // owner_qid.
        return api.commitUpload(host, id, tid, isDir);
    }

    @SuppressWarnings("all") @Override
    public Observable<JsonModel> requestFileMeta(String id, String token, String extra, String isDir) {
        // Sends MSync.addFile with the token fields in the query. SyncUploadService replaces the
        // name with SSync.addFile.
        return api.callWithToken("MSync.addFile", id, token, extra, isDir);
    }
}
