/*
 * Wraps the coupons found under the JSON key list in a network model response.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class CouponList(
        @SerializedName("list")
        val coupons: List<Coupon>) : NetModel()
