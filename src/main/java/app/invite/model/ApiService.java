package app.invite.model;

import app.invite.withdraw.WithdrawResult;
import app.net.call.annotation.ApiPath;
import app.net.call.annotation.ApiPath2;
import app.net.call.annotation.FieldParam;
import app.net.call.annotation.Headers;

import rx.Observable;

/**
 * Each call picks its server method through the method= query in the path. All calls except
 * getConfig send a qid field.
 */
public interface ApiService {

    @Headers
    @ApiPath2(value = "intf.php?method=Redpacket.getRedPacketList")
    Observable<CouponList> getCouponList(@FieldParam("qid") String qid);

    @Headers
    @ApiPath2(value = "intf.php?method=Redpacket.getInviteInfo")
    Observable<QRCodeData> getInviteQRCode(@FieldParam("qid") String qid,
            @FieldParam("eid") String eid);

    @Headers
    @ApiPath2(value = "intf.php?method=Redpacket.getAccountInfo")
    Observable<InviteAccountInfo> getAccountInfo(@FieldParam("qid") String qid);

    @Headers
    @ApiPath2(value = "intf.php?method=Redpacket.getWithdrawHistory")
    Observable<WithdrawHistory> getWithdrawHistory(@FieldParam("qid") String qid);

    @ApiPath("intf.php?method=Redpacket.getConfig")
    Observable<Config> getConfig();

    /**
     * amount is sent as an int, unlike the string amounts in Account and Config.
     */
    @Headers
    @ApiPath2(value = "intf.php?method=Redpacket.withdraw")
    Observable<WithdrawResult> withdraw(@FieldParam("qid") String qid, @FieldParam("eid") String eid,
            @FieldParam("account_no") String account_no,
            @FieldParam("account_name") String account_name,
            @FieldParam("amount") int amount);
}
