/*
 * Gson model wrapping the list of campaign entries returned by getConfig.
 */
package com.qihoo.cloudisk.function.campaign

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class CampaignConfig(
        @SerializedName("data")
        var data: List<CampaignConfigItem>) : NetModel()
