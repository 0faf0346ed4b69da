/*
 * Pairs the account figures with the invite_list entries, both read from one network model
 * response.
 */
package com.qihoo.cloudisk.function.invite.api

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.sdk.net.model.NetModel

data class InviteAccountInfo(
        @SerializedName("account")
        val account: Account,
        @SerializedName("invite_list")
        val invite_list: List<InvitedFriend>) : NetModel()
