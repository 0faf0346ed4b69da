/*
 * Holds the account figures Gson reads from the JSON keys balance, withdrawal and
 * redpacket_amount. Equality and hashing cover all three fields, so two parsed copies with the
 * same values compare and hash alike.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName

// 账户余额、提现和红包金额
class Account {
    @SerializedName("balance")
    val balance: Int = 0
    @SerializedName("withdrawal")
    val withdrawal: String? = null
    @SerializedName("redpacket_amount")
    val redpacketAmount: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Account) return false
        // Balance is compared as a plain Int; the two strings use Kotlin's ==, so two nulls count
        // as equal.
        if (balance != other.balance) return false
        if (withdrawal != other.withdrawal) return false
        if (redpacketAmount != other.redpacketAmount) return false
        return true
    }

    override fun hashCode(): Int {
        var result = balance
        // Each field is folded in with a factor of 31, and a null string adds 0. For example,
        // balance 5 with both strings null gives 31*(31*5) = 4805.
        result = 31 * result + (withdrawal?.hashCode() ?: 0)
        result = 31 * result + (redpacketAmount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Account(balance=$balance, withdrawal=$withdrawal, redpacket_amount=$redpacketAmount)"
    }


}
