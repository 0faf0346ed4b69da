/*
 * Reuses UploadApiClient but sends addFile and getAddr to the SSync method names instead of the
 * MSync ones.
 */
package app.cloud.api;

import app.common.network.JsonObjectResponse;
import retrofit2.Retrofit;

import rx.Observable;

public class SSyncUploadApiClient extends UploadApiClient {
    public SSyncUploadApiClient(Retrofit client) {
        super(client);
    }

    @Override
    public Observable<JsonObjectResponse> addFile(String owner_qid, String tk, String etk, String is_createdir) {
        // Same sendCommit request as the parent, with only the method query value changed.
        return api.sendCommit("SSync.addFile", owner_qid, tk, etk, is_createdir);
    }


    @Override
    public Observable<JsonObjectResponse> getAddr(String owner_qid, String fname, long fsize, String fctime, String fmtime, String fattr, String fhash, String fsum, String is_createdir, String x, String h) {
        // Arguments pass through to sendAddressRequest in the same order.
        return api.sendAddressRequest("SSync.getAddr", owner_qid, fname, fsize, fctime, fmtime, fattr, fhash, fsum, is_createdir, x, h);
    }
}
