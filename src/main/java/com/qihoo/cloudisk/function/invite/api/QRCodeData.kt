/*
 * Carries the invite key and the invite picture URL, returned together by one network model
 * response.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class QRCodeData(
        @SerializedName("invite_key")
        val invite_key: String,
        @SerializedName("invite_pic_url")
        val invite_pic_url: String): NetModel()
