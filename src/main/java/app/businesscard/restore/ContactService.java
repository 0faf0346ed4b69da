/*
 * Retrofit interface for the contact backup endpoints; each method returns an Rx Observable that
 * ContactApiClient subscribes to. The list and delete calls send qid, eid and v_txl as URL query
 * parameters, while upload sends qid and eid as multipart parts along with the file.
 */
package app.businesscard.restore;

import app.common.network.NetResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface ContactService {
    @POST("intf.php?method=Contact.getList")
    Observable<ContactListResponse> getContactList(
            @Query("qid") String qid,
            @Query("eid") String eid);

    @Multipart
    @POST("intf.php?method=Contact.upload")
    Observable<ContactRecord> uploadContact(
            @Part("qid") String qid,
            @Part("eid") String eid,
            @Part MultipartBody.Part file);

    @POST("intf.php?method=Contact.delete")
    Observable<NetResponse> deleteContact(
            @Query("qid") String qid,
            @Query("eid") String eid,
            @Query("v_txl") String txlVersion);
}
