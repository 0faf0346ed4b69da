package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel
import java.io.Serializable

/**
 * @param isDisplayInvite 是否展示 "邀请有奖" 按钮
 * @param displayRedPacket 是否展示 "现金红包" 按钮
 * @param tips 提示语
 * @param isBindMobile 是否绑定手机
 */
data class Config(
        @SerializedName("activity_display")
        val displayWithDraw: Int,
        @SerializedName("redpacket_display")
        val displayRedPacket: Int,

        @SerializedName("is_bind_mobile")
        val isBindMobile: Int,

        @SerializedName("invite_display")
        val isDisplayInvite: Int,
        @SerializedName("amount")
        val amount :String,
        @SerializedName("tips")
        val tips :String,
        @SerializedName("pop_tips")
        val pop_tips :String,
        @SerializedName("front_tips")
        val front_tips :String,
        @SerializedName("rule")
        val rule :String): NetModel(), Serializable
