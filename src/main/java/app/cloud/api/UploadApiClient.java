/*
 * Implements UploadService over UploadApi. The four Upload.* calls forward their arguments
 * unchanged, while addFile and getAddr fill in the MSync method names for the shared sendCommit
 * and sendAddressRequest endpoints. SSyncUploadApiClient overrides just those two methods to
 * switch to SSync.
 */
package app.cloud.api;

import app.cloud.transfer.UploadService;
import app.common.network.JsonObjectResponse;
import app.net.proxy.ServiceInvocationHandler;
import retrofit2.Retrofit;
import okhttp3.MultipartBody;

import java.lang.reflect.Proxy;

import rx.Observable;

public class UploadApiClient implements UploadService {

    /**
     * Public so that SSyncUploadApiClient can call sendCommit and sendAddressRequest with its own
     * method names.
     */
    public UploadApi api;

    public UploadApiClient(Retrofit client) {
        UploadApi api = client.create(UploadApi.class);
        // Every call on api is routed through ServiceInvocationHandler, which is handed the
        // Retrofit-generated instance, the same setup as in DownloadApiClient.
        this.api = (UploadApi) Proxy.newProxyInstance(
                UploadApi.class.getClassLoader(), new Class[]{UploadApi.class},
                new ServiceInvocationHandler(api));
    }

    @Override
    public Observable<JsonObjectResponse> uploadFile(String key_server_host, String owner_qid, String fname,
                                                     long fsize, String fctime, String fmtime, String fattr,
                                                     String fhash, String tk, String is_createdir, String encrypt, MultipartBody.Part body, String devname) {
        // Arguments keep their order, so body must be the prepared file part, and devname ends up
        // in the query string.
        return api.uploadFile(key_server_host, owner_qid, fname, fsize, fctime, fmtime, fattr, fhash, tk, is_createdir, encrypt, body, devname);
    }

    @Override
    public Observable<JsonObjectResponse> uploadBlock(String key_server_host, String owner_qid, String tid, String bhash,
                                                      int bidx, long boffset, int bsize, String encrypt, String compress, MultipartBody.Part body, String devname) {
        return api.uploadBlock(key_server_host, owner_qid, tid, bhash, bidx, boffset, bsize, encrypt, compress, body, devname);
    }

    @Override
    public Observable<JsonObjectResponse> commitUpload(String key_server_host, String owner_qid, String tid, String is_createdir) {
        return api.commitUpload(key_server_host, owner_qid, tid, is_createdir);
    }

    @Override
    public Observable<JsonObjectResponse> requestUpload(String key_server_host, String owner_qid, String fname, long fsize, String fctime, String fmtime, String fattr, String fhash, String tk, String is_createdir, MultipartBody.Part body, String devname) {
        return api.requestUpload(key_server_host, owner_qid, fname, fsize, fctime, fmtime, fattr, fhash, tk, is_createdir, body, devname);
    }

    @Override
    public Observable<JsonObjectResponse> addFile(String owner_qid, String tk, String etk, String is_createdir) {
        // Fixes the method to MSync.addFile; overriding this method is how a subclass targets
        // another sync mode.
        return api.sendCommit("MSync.addFile", owner_qid, tk, etk, is_createdir);
    }

    @Override
    public Observable<JsonObjectResponse> getAddr(String owner_qid, String fname, long fsize, String fctime, String fmtime,
                                                  String fattr, String fhash, String fsum, String is_createdir, String x, String h) {
        // Fixes the method to MSync.getAddr; x and h land in the query and the rest in the form
        // body.
        return api.sendAddressRequest("MSync.getAddr", owner_qid, fname, fsize, fctime, fmtime, fattr, fhash, fsum, is_createdir, x, h);
    }


}
