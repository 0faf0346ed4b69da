/*
 * Models one invited friend from JSON: name, desc, headimage and buy_time map to four nullable
 * strings that stay null when a key is absent. Equality and hashing compare all four, so two
 * entries with the same values count as one in a set.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName

class InvitedFriend {
    @SerializedName("name")
    val name: String? = null

    @SerializedName("desc")
    val desc: String? = null

    @SerializedName("headimage")
    val headImage: String? = null

    @SerializedName("buy_time")
    val buyTime: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InvitedFriend) return false

        if (name != other.name) return false
        if (desc != other.desc) return false
        if (headImage != other.headImage) return false
        if (buyTime != other.buyTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the name hash, or 0 when null, and folds each later field in with a factor
        // of 31.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (headImage?.hashCode() ?: 0)
        result = 31 * result + (buyTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text form shortens headImage to head and buyTime to time.
        return "InvitedFriend(name=$name, desc=$desc, head=$headImage, time=$buyTime)"
    }

}
