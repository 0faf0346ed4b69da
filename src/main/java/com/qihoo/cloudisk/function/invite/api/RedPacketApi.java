/*
 * Declares the Redpacket endpoints as a Retrofit service that returns RxJava Observables, so no
 * request is sent until a caller subscribes. Every call targets the same intf.php script and
 * chooses the server method through its fixed method query parameter. All calls except getConfig
 * are form-encoded POSTs that carry the user's qid as a field.
 */
package com.qihoo.cloudisk.function.invite.api;

import com.qihoo.cloudisk.function.invite.withdraw.WithdrawResult;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface RedPacketApi {

    @GET("intf.php?method=Redpacket.getConfig")
    Observable<Config> getConfig();

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getRedPacketList")
    Observable<CouponList> getRedPacketList(@Field("qid") String qid);

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getInviteInfo")
    Observable<QRCodeData> getInviteInfo(@Field("qid") String qid,
                                         @Field("eid") String eid);

    /**
     * Posts the payout account and the amount as form fields. The amount travels as an int, so a
     * fractional value cannot be passed through this call.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.withdraw")
    Observable<WithdrawResult> withdraw(@Field("qid") String qid,
                                        @Field("eid") String eid,
                                        @Field("account_no") String accountNo,
                                        @Field("account_name") String accountName,
                                        @Field("amount") int amount);

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getAccountInfo")
    Observable<InviteAccountInfo> getAccountInfo(@Field("qid") String qid);

    @FormUrlEncoded
    @POST("intf.php?method=Redpacket.getWithdrawHistory")
    Observable<WithdrawHistory> getWithdrawHistory(@Field("qid") String qid);
}
