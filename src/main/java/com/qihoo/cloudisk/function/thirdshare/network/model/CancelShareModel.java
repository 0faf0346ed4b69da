/*
 * Gson-mapped network model whose single field takes the boolean under JSON key "result".
 */
package com.qihoo.cloudisk.function.thirdshare.network.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class CancelShareModel extends NetModel {

    @SerializedName("result")
    public boolean result;
}
