/*
 * Gson model for a WeChat order reply: the order id plus paydata parsed as a JSON object.
 */
package com.qihoo.cloudisk.function.pay.network.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

/**
 * 获取订单信息
 */

public class PayOrderInfoWXModel extends NetModel {

    @SerializedName("order_id")
    @Expose
    private String orderId;

    @SerializedName("paydata")
    @Expose
    private JsonObject paydata;

    /**
     * Re-serializes the paydata object to a JSON string; throws NullPointerException if the reply
     * had no paydata.
     */
    public String getPaydata() {
        return paydata.toString();
    }

    public String getOrderId() {
        return orderId;
    }
}
