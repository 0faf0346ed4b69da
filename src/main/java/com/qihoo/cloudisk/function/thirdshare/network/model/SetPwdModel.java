/*
 * Gson-mapped network model carrying one string read from JSON key "pwd".
 */
package com.qihoo.cloudisk.function.thirdshare.network.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class SetPwdModel extends NetModel {

    @SerializedName("pwd")
    public String pwd;

}
