/*
 * Records one status step of a withdrawal as three nullable strings read from time, status_name
 * and status_msg. All three are compared and hashed by value.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName

class WithdrawHistoryDetail {
    @SerializedName("time")
    val time: String? = null

    @SerializedName("status_name")
    val statusName: String? = null

    @SerializedName("status_msg")
    val statusMsg: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WithdrawHistoryDetail) return false

        if (time != other.time) return false
        if (statusName != other.statusName) return false
        if (statusMsg != other.statusMsg) return false

        return true
    }

    override fun hashCode(): Int {
        // If all three fields are null the hash is 0, since each null adds 0 and 31 times 0 stays
        // 0.
        var result = time?.hashCode() ?: 0
        result = 31 * result + (statusName?.hashCode() ?: 0)
        result = 31 * result + (statusMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text form labels statusMsg as error_msg.
        return "WithdrawHistoryDetail(time=$time, status_name=$statusName, error_msg=$statusMsg)"
    }
}
