package com.qihoo.cloudisk.function.pay.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of Pay.getPayMemberHistory: the purchase records of the account, newest first as the
 * server sends them.
 */
public class PayRecordModel extends NetModel {

    @SerializedName("data")
    @Expose
    private List<PayHistoryItem> items;

    public List<PayHistoryItem> getItems() {
        return items != null ? items : new ArrayList<PayHistoryItem>();
    }

    /**
     * One purchase; passed to the detail screen as an intent extra.
     */
    public static class PayHistoryItem implements Serializable {
        @SerializedName("order_id")
        @Expose
        private String orderId;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("buy_size")
        @Expose
        private long buySize;

        @SerializedName("pay_time")
        @Expose
        private String payTime;

        @SerializedName("expire")
        @Expose
        private String expire;

        public String getOrderId() {
            return orderId;
        }

        public String getDescription() {
            return description;
        }

        public String getAmount() {
            return amount;
        }

        public long getBuySize() {
            return buySize;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getExpire() {
            return expire;
        }
    }
}
