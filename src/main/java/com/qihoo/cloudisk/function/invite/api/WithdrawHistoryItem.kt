/*
 * Describes one withdrawal with its amount and time as strings and a nullable list of status
 * details. equals and hashCode reach into that list, so two items match only when their details
 * match element by element.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName

class WithdrawHistoryItem {
    @SerializedName("amount")
    val amount: String? = null

    @SerializedName("time")
    val time: String? = null

    /**
     * A null list here is not equal to an empty one, since Kotlin's == treats null and an empty
     * list as different.
     */
    @SerializedName("details")
    val details: List<WithdrawHistoryDetail>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WithdrawHistoryItem) return false

        if (amount != other.amount) return false
        if (time != other.time) return false
        if (details != other.details) return false

        return true
    }

    override fun hashCode(): Int {
        var result = amount?.hashCode() ?: 0
        result = 31 * result + (time?.hashCode() ?: 0)
        // A null details list adds 0, while an empty list adds its list hash of 1, so the two
        // cases hash differently.
        result = 31 * result + (details?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WithdrawHistoryItem(amount=$amount, time=$time, details=$details)"
    }
}
