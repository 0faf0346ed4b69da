/*
 * Lazily created singleton that builds the PayApi proxy once and hands each call's Observable to
 * subscribeWithCallback, so results reach a ResultCallback instead of being returned. Requests
 * pass through a HostInterceptor built with a CookieHeaderProvider. The two order methods build a
 * form map of qid, client IP and a fixed pay version, then merge in the caller's parameters before
 * posting.
 */
package com.qihoo.cloudisk.function.pay.network;

import com.qihoo.cloudisk.function.account.enterprise.CookieHeaderProvider;
import com.qihoo.cloudisk.function.pay.network.model.PaiedVipInfo;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoWXModel;
import com.qihoo.cloudisk.function.pay.network.model.PayOrderInfoZFBModel;
import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关接口
 */

public class PayApiClient extends RetrofitApi {

    private static PayApiClient instance;

    private PayApi api;

    public static PayApiClient getInstance() {
        if (instance == null) {
            instance = new PayApiClient();
        }
        return instance;
    }

    private PayApiClient() {
        super.init("https://api.storage.example/",
                new HostInterceptor(new CookieHeaderProvider()));
        api = createProxiedService(PayApi.class);
    }

    /**
     * Nothing is returned here; the VIP details are delivered to resultCallback through
     * subscribeWithCallback.
     */
    public void getVipInfo(ResultCallback<PaiedVipInfo> resultCallback, String qid, String eid, String order_id) {
        subscribeWithCallback(api.getVipInfo(qid, eid, order_id), resultCallback);
    }


    /**
     * 支付宝支付
     */
    public void payByAlipay(ResultCallback<PayOrderInfoZFBModel> resultCallback, String qid, String client_ip, Map<String, String> payOrderBaseParams) {
        Map<String, String> map = new HashMap<>();
        map.put("qid", qid);
        map.put("client_ip", client_ip);
        map.put("pay_version", "1.5.1.1");
        // Merged last, so a caller key such as qid or pay_version replaces the value set above;
        // e.g. passing pay_version=2 sends 2.
        map.putAll(payOrderBaseParams);
        subscribeWithCallback(api.payAlipayOrder(map), resultCallback);
    }

    /**
     * 微信支付
     */
    public void payByWechat(ResultCallback<PayOrderInfoWXModel> resultCallback, String qid, String client_ip, Map<String, String> payOrderBaseParams) {
        // Same map as payByAlipay; only the response model differs, since Pay.payOrder serves
        // both.
        Map<String, String> map = new HashMap<>();
        map.put("qid", qid);
        map.put("client_ip", client_ip);
        map.put("pay_version", "1.5.1.1");
        map.putAll(payOrderBaseParams);
        subscribeWithCallback(api.payWechatOrder(map), resultCallback);
    }


    /**
     * 获取支付记录
     */
    public void getPayRecord(ResultCallback<PayRecordModel> resultCallback, String qid, String eid) {
        subscribeWithCallback(api.getPayRecord(qid, eid), resultCallback);
    }


}
