/*
 * Gson model of a withdraw response, adding the submit_msg text shown after a successful
 * withdrawal.
 */
package com.qihoo.cloudisk.function.invite.withdraw

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class WithdrawResult(
        @SerializedName("submit_msg")
        val successMessage: String
) : NetModel()
