/*
 * Gson-mapped response of checkCanFreeTrial, telling whether a free trial is offered and with what
 * days, user count and size.
 */
package com.qihoo.cloudisk.function.trial.net;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class CanFreeTrialModel extends NetModel {

    @SerializedName("days")
    public int days;

    @SerializedName("user")
    public int user;

    @SerializedName("size")
    public long size;

    @SerializedName("freetrial")
    public boolean freeTrial;

}
