/*
 * Retrofit service declaring the payment endpoints as form-encoded POSTs, each returning an RxJava
 * Observable that PayApiClient subscribes to. Both order methods post to the same Pay.payOrder
 * method and differ only in the model Gson maps the reply into.
 */
package com.qihoo.cloudisk.function.pay.network;

import com.qihoo.cloudisk.function.pay.network.model.PaiedVipInfo;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoWXModel;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoZFBModel;
import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * 支付相关接口
 */

public interface PayApi {

    /**
     * All form fields come from the map, so the caller must supply every order parameter.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Pay.payOrder")
    Observable<PayOrderInfoZFBModel> payAlipayOrder(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("intf.php?method=Pay.payOrder")
    Observable<PayOrderInfoWXModel> payWechatOrder(@FieldMap Map<String,String> map);

    /**
     * Only qid and eid are sent; the reply is mapped into PayRecordModel.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Pay.getPayMemberHistory")
    Observable<PayRecordModel> getPayRecord(@Field("qid") String qid,@Field("eid") String eid);


    /**
     * 获取VIP详情
     */
    @FormUrlEncoded
    @POST("intf.php?method=Pay.getVipInfo")
    Observable<PaiedVipInfo> getVipInfo(@Field("qid") String qid, @Field("eid") String eid, @Field("order_id") String order_id);




}
