/*
 * Gson model for an Alipay order reply holding the order id and paydata, with setters for both.
 */
package com.qihoo.cloudisk.function.pay.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

/**
 * 获取订单信息
 */

public class PayOrderInfoZFBModel extends NetModel {

    @SerializedName("order_id")
    @Expose
    private String orderId;

    /**
     * Unlike the WeChat model, paydata is read as a plain string and returned untouched.
     */
    @SerializedName("paydata")
    @Expose
    private String payData;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }
}
