/*
 * Holds the QR image URL read from the response's "url" field.
 */
package com.qihoo.cloudisk.function.wechar_follow

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class QrUrlData(
        @SerializedName("url")
        var url:String
): NetModel()
