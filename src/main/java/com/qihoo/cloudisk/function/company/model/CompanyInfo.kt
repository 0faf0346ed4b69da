/*
 * Holds the company registration form fields, serialized by Gson under the given keys; every field
 * defaults to an empty string.
 */
package com.qihoo.cloudisk.function.company.model

import com.google.gson.annotations.SerializedName

data class CompanyInfo(
    @SerializedName("captcha")val captcha:String = "" /*用户填写的验证码*/,
    @SerializedName("zone")val zone:String = "",
    @SerializedName("uname")val uname:String = "",
    @SerializedName("ename")val ename:String = "",
    @SerializedName("uphone")val uphone:String = "",
    @SerializedName("uemail")val uemail:String = ""
)
