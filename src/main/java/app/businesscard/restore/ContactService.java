package app.businesscard.restore;

import app.cloud.core.net.api.http.request.annotation.ApiPath;
import app.cloud.core.net.api.http.request.annotation.ApiPath2;
import app.cloud.core.net.api.http.request.annotation.Field2;
import app.cloud.core.net.api.http.request.annotation.MultipartForm;
import app.cloud.core.net.api.http.request.annotation.QueryParam;
import app.common.network.NetResponse;

import http.multipart.BodyPart;

import rx.Observable;

/**
 * Each call is routed by the method name in the intf.php query string. Results arrive as Rx
 * Observables that ContactApiClient subscribes to.
 */
public interface ContactService {
    @ApiPath("intf.php?method=Contact.getList")
    Observable<ContactListResponse> getContactList(
            @QueryParam("qid") String qid,
            @QueryParam("eid") String eid);

    /**
     * Upload is a multipart form; qid and eid go as form fields next to the file part.
     */
    @MultipartForm
    @ApiPath2("intf.php?method=Contact.upload")
    Observable<ContactRecord> uploadContact(
            @Field2("qid") String qid,
            @Field2("eid") String eid,
            @Field2 BodyPart file);

    /**
     * Delete sends all three values as query parameters, with txlVersion under v_txl.
     */
    @ApiPath2("intf.php?method=Contact.delete")
    Observable<NetResponse> deleteContact(
            @QueryParam("qid") String qid,
            @QueryParam("eid") String eid,
            @QueryParam("v_txl") String txlVersion);
}
