/*
 * Implements DownloadService by forwarding each call unchanged to a DownloadApi built from the
 * given Retrofit instance.
 */
package app.cloud.api;

import app.cloud.transfer.DownloadService;
import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import app.download.manager.TaskInfoParser;
import app.net.proxy.ServiceInvocationHandler;
import retrofit2.Retrofit;

import java.lang.reflect.Proxy;

import rx.Observable;

public class DownloadApiClient implements DownloadService {

    /**
     * Public so that SSyncDownloadApiClient can reach the getSSyncDownloadInfo endpoint, which
     * this class does not expose.
     */
    public DownloadApi api;

    public DownloadApiClient(Retrofit client) {
        DownloadApi api = client.create(DownloadApi.class);
        // The Retrofit implementation is wrapped in a JDK dynamic proxy, so every call on api
        // first passes through ServiceInvocationHandler, which is handed the generated instance to
        // delegate to.
        this.api = (DownloadApi) Proxy.newProxyInstance(
                DownloadApi.class.getClassLoader(), new Class[]{DownloadApi.class},
                new ServiceInvocationHandler(api));
    }

    @Override
    public Observable<BlockInfoResponse> getMetaInfo(String key_server_host, String nid, String ownerQid, String fhash, String dt) {
        return api.getMetaInfo(key_server_host, nid, ownerQid, fhash, dt);
    }


    @Override
    public Observable<RawBytesHolder> downloadBlock(String key_server_host, String owner_qid, String fname, long bsize, String bhash, String dt, String encrypt) {
        return api.downloadBlock(key_server_host, owner_qid, fname, bsize, bhash, dt, encrypt);

    }

    @Override
    public Observable<TaskInfoParser> getMSyncDownloadInfo(String nids, String owner_qid) {
        return api.getMSyncDownloadInfo(nids, owner_qid);
    }


}
