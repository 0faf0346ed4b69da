/*
 * Holds withdrawal records under the JSON key list; the list itself may be null.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class WithdrawHistory(
        @SerializedName("list")
        val list: List<WithdrawHistoryItem>?) : NetModel()
