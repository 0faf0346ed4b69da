/*
 * Implements TransportApi by forwarding to a DownloadApi wrapped in a dynamic proxy, so every call
 * passes through ServiceInvocationHandler before reaching the instance the factory produced.
 */
package com.qihoo.cloudisk.sdk.core.transport.remote;

import com.qihoo.cloudisk.sdk.core.transport.TransportApi;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockModel;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadModel;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.l;
import com.qihoo.cloudisk.sdk.net.support.token.ServiceInvocationHandler;

import java.lang.reflect.Proxy;

import rx.Observable;

public class DownloadService implements TransportApi {

    /**
     * Protected so that SyncDownloadService can call the same proxied api with a different
     * endpoint.
     */
    protected DownloadApi api;

    public DownloadService(l factory) {
        DownloadApi originApi = factory.a(DownloadApi.class);
        // Proxy.newProxyInstance routes every DownloadApi method, including those returning an
        // Observable, through the handler's invoke.
        api = (DownloadApi) Proxy.newProxyInstance(DownloadApi.class.getClassLoader(),
            new Class<?>[]{DownloadApi.class},
            new ServiceInvocationHandler(originApi));
    }

    @Override
    public Observable<DownloadModel> fetchDownloadModel(String node, String msyncId) {
        // Uses the MSync info endpoint. SyncDownloadService overrides only this method.
        return api.getMultiDownloadInfo(node, msyncId);
    }

    @Override
    public Observable<DownloadBlockModel> fetchDownloadBlocks(String host, String node, String msyncId,
                                                              String fHash, String download) {
        // The argument order matches getMetaInfo exactly; swapping parameters here would send
        // values under the wrong keys.
        return api.getMetaInfo(host, node, msyncId, fHash, download);
    }

    @Override
    public Observable<BinaryData> fetchBlockResult(String host, String msyncId, String fileName,
                                                   long bSize, String blockHash, String download, String encrypt) {
        return api.downloadBlock(host, msyncId, fileName, bSize, blockHash, download, encrypt);
    }
}
