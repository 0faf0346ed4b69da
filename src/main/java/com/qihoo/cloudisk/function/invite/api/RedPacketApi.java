package com.qihoo.cloudisk.function.invite.api;

import com.qihoo.cloudisk.function.invite.withdraw.WithdrawResult;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.e;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.g;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.h;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.q;

import rx.Observable;

/**
 * Every endpoint shares one script and picks its action through the method query parameter. Every
 * call except getConfig also sends the user's qid.
 */
public interface RedPacketApi {

    @h(a = "intf.php?method=Redpacket.getConfig")
    Observable<Config> getConfig();

    @g
    @q(a = "intf.php?method=Redpacket.getRedPacketList")
    Observable<CouponList> getRedPacketList(@e(a = "qid") String qid);

    @g
    @q(a = "intf.php?method=Redpacket.getInviteInfo")
    Observable<QRCodeData> getInviteInfo(@e(a = "qid") String qid,
                                         @e(a = "eid") String eid);

    /**
     * amount is sent as a plain int.
     */
    @g
    @q(a = "intf.php?method=Redpacket.withdraw")
    Observable<WithdrawResult> withdraw(@e(a = "qid") String qid,
                                        @e(a = "eid") String eid,
                                        @e(a = "account_no") String accountNo,
                                        @e(a = "account_name") String accountName,
                                        @e(a = "amount") int amount);

    @g
    @q(a = "intf.php?method=Redpacket.getAccountInfo")
    Observable<InviteAccountInfo> getAccountInfo(@e(a = "qid") String qid);

    @g
    @q(a = "intf.php?method=Redpacket.getWithdrawHistory")
    Observable<WithdrawHistory> getWithdrawHistory(@e(a = "qid") String qid);
}
