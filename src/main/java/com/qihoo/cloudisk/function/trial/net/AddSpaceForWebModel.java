/*
 * Gson-mapped response of the addSpaceForWeb call.
 */
package com.qihoo.cloudisk.function.trial.net;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class AddSpaceForWebModel extends NetModel {

    /**
     * Starts false, so a response lacking receive_success reads as a failed add.
     */
    @SerializedName("receive_success")
    public boolean addSuccess = false;

    @SerializedName("page_url")
    public String pageUrl;

    @SerializedName("expire")
    public String expire;

}
