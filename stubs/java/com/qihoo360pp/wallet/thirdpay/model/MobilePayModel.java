// Stand-in for the wallet SDK's pay request model: holds the order data the server returned.
package com.qihoo360pp.wallet.thirdpay.model;

public class MobilePayModel {
    private final String payData;

    public MobilePayModel(String payData) {
        this.payData = payData;
    }

    public String getPayData() {
        return payData;
    }
}
