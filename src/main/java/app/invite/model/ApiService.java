/*
 * Retrofit interface whose six methods each map to one server operation, chosen by the method
 * query parameter on the intf.php path. The path is resolved against the base URL the repository
 * passes to initRetrofit, and each call returns an rx Observable of the parsed response type.
 */
package app.invite.model;

import app.invite.withdraw.WithdrawResult;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

import rx.Observable;

public interface ApiService {

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getRedPacketList")
    Observable<CouponList> getCouponList(@Field("qid") String qid);

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getInviteInfo")
    Observable<QRCodeData> getInviteQRCode(@Field("qid") String qid,
            @Field("eid") String eid);

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getAccountInfo")
    Observable<InviteAccountInfo> getAccountInfo(@Field("qid") String qid);

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getWithdrawHistory")
    Observable<WithdrawHistory> getWithdrawHistory(@Field("qid") String qid);

    /**
     * Plain GET with no body, so unlike the others it carries no form fields and no FormUrlEncoded
     * annotation.
     */
    @GET("intf.php?method=Redpacket.getConfig")
    Observable<Config> getConfig();

    /**
     * The int amount goes into the form body as its decimal text next to the four string fields.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.withdraw")
    Observable<WithdrawResult> withdraw(@Field("qid") String qid, @Field("eid") String eid,
            @Field("account_no") String account_no,
            @Field("account_name") String account_name,
            @Field("amount") int amount);
}
