/*
 * Describes one coupon as parsed from JSON; the keys expire and description land in the fields
 * expiry and notice. Equality, hashing and the text form cover all eight fields. A key missing
 * from the JSON leaves its field at the declared default of null or 0.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName

class Coupon {
    @SerializedName("rid")
    val rid: String? = null

    @SerializedName("amount")
    val amount: Int = 0

    /**
     * The availability, expiry and spend flags are kept as Int rather than Boolean, each
     * defaulting to 0.
     */
    @SerializedName("is_available")
    val isAvailable: Int = 0

    @SerializedName("is_expire")
    val isExpire: Int = 0

    @SerializedName("is_spend")
    val isSpend: Int = 0

    @SerializedName("name")
    val name: String? = null

    @SerializedName("expire")
    val expiry: String? = null

    @SerializedName("description")
    val notice: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Coupon) return false
        // Every field, including the three Int flags, must match for two coupons to be equal. A
        // coupon whose is_spend value changes is therefore no longer equal to its earlier copy.
        if (rid != other.rid) return false
        if (amount != other.amount) return false
        if (isAvailable != other.isAvailable) return false
        if (isExpire != other.isExpire) return false
        if (isSpend != other.isSpend) return false
        if (name != other.name) return false
        if (expiry != other.expiry) return false
        if (notice != other.notice) return false
        return true
    }

    override fun hashCode(): Int {
        var result = rid?.hashCode() ?: 0
        // Int fields are added as they are, while strings add their hash, or 0 when null, which
        // keeps hashCode consistent with equals.
        result = 31 * result + amount
        result = 31 * result + isAvailable
        result = 31 * result + isExpire
        result = 31 * result + isSpend
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (expiry?.hashCode() ?: 0)
        result = 31 * result + (notice?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text form labels expiry as expiry_date, a name that matches neither the field nor
        // the JSON key.
        return "Coupon(rid=$rid, amount=$amount, isAvailable=$isAvailable, isExpire=$isExpire, isSpend=$isSpend, name=$name, expiry_date=$expiry, notice=$notice)"
    }
}
