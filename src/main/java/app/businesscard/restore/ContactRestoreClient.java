/*
 * Builds one shared Retrofit client for the contact restore endpoint on first use and forwards
 * restore requests to RestoreService.
 */
package app.businesscard.restore;

import app.net.api.DefaultApiClient;
import app.cloud.disk.sdk.net.request.RequestInterceptor;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ContactRestoreClient extends DefaultApiClient {

    public static ContactRestoreClient instance;

    public final RestoreService service;

    public ContactRestoreClient() {
        initRetrofit("https://api.storage.example/", new RequestInterceptor());
        service = createService(RestoreService.class);
    }

    public static ContactRestoreClient getInstance() {
        if (instance == null) {
            instance = new ContactRestoreClient();
        }
        return instance;
    }

    /**
     * Arguments pass straight through; the call is returned unexecuted, so the caller chooses how
     * to run it.
     */
    public Call<ResponseBody> requestRestore(String qid, String eid, String vTxl) {
        return service.restore(qid, eid, vTxl);
    }
}
