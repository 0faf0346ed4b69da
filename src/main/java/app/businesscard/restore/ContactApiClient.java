/*
 * Client for the contact backup server. The constructor sets up Retrofit with a request
 * interceptor and builds a ContactService proxy. Each public method runs one service call through
 * RxUtils, which passes the result or error to the given callback.
 */
package app.businesscard.restore;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.NetResponse;

import java.io.File;

public class ContactApiClient extends DefaultApiClient {
    public final ContactService service;
    public static ContactApiClient instance;

    public ContactApiClient() {
        super();
        final String BUSINESS_CARD_HOST = "https://api.cloud.example/";
        // Retrofit has to be initialised before createProxy runs, because the service proxy is
        // built from it.
        initRetrofit(BUSINESS_CARD_HOST, new RequestInterceptor());
        service = createProxy(ContactService.class);
    }

    public static ContactApiClient getInstance() {
        if (instance == null) {
            instance = new ContactApiClient();
        }
        return instance;
    }

    public void listContacts(
            ResultCallback<ContactListResponse> callback, String qid, String eid) {
        RxUtils.subscribeWithCallback(service.getContactList(qid, eid), callback);
    }

    public void uploadContact(
            ResultCallback<ContactRecord> callback, String qid, String eid, String file) {
        // The local path becomes a multipart part named "file"; qid and eid are sent as separate
        // parts.
        RxUtils.subscribeWithCallback(
                service.uploadContact(qid, eid, filePart("file", new File(file))), callback);
    }

    public void deleteContact(
            ResultCallback<NetResponse> callback, String qid, String eid, String txlVersion) {
        RxUtils.subscribeWithCallback(
                service.deleteContact(qid, eid, txlVersion), callback);
    }
}
