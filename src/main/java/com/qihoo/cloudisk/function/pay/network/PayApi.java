package com.qihoo.cloudisk.function.pay.network;

import com.qihoo.cloudisk.function.pay.network.model.PaiedVipInfo;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoWXModel;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoZFBModel;
import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.e;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.f;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.g;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.q;

import java.util.Map;

import rx.Observable;

/**
 * 支付相关接口
 */

public interface PayApi {

    /**
     * Alipay and WeChat orders share Pay.payOrder and differ only in return type. Anything that
     * tells the two channels apart must therefore come from the map.
     */
    @g
    @q(a = "intf.php?method=Pay.payOrder")
    Observable<PayOrderInfoZFBModel> payAlipayOrder(@f Map<String,String> map);

    @g
    @q(a = "intf.php?method=Pay.payOrder")
    Observable<PayOrderInfoWXModel> payWechatOrder(@f Map<String,String> map);

    /**
     * Purchase history for the given qid and eid. Both values are sent as they are.
     */
    @g
    @q(a = "intf.php?method=Pay.getPayMemberHistory")
    Observable<PayRecordModel> getPayRecord(@e(a = "qid") String qid,@e(a = "eid") String eid);


    /**
     * 获取VIP详情
     */
    @g
    @q(a = "intf.php?method=Pay.getVipInfo")
    Observable<PaiedVipInfo> getVipInfo(@e(a = "qid") String qid, @e(a = "eid") String eid, @e(a = "order_id") String order_id);




}
