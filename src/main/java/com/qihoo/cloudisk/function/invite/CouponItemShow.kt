/*
 * Holds a reminder flag plus a list of new coupon strings.
 */
package com.qihoo.cloudisk.function.invite

data class CouponItemShow(
    var showReminder: Boolean = false,
    val newCoupons: List<String> = emptyList()
)
