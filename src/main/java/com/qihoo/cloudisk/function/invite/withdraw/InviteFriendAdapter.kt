/*
 * Recycler adapter for invited friends; its ItemTypes annotation binds InvitedFriend rows to the
 * item_invited_friend layout and InviteFriendHolder, adding no behaviour of its own.
 */
package com.qihoo.cloudisk.function.invite.withdraw

import android.content.Context
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.function.invite.api.InvitedFriend
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter
import com.qihoo.cloudisk.widget.recycler.ItemType
import com.qihoo.cloudisk.widget.recycler.ItemTypes

@ItemTypes(ItemType(layoutId = R.layout.item_invited_friend, holderClass = InviteFriendHolder::class))
class InviteFriendAdapter(context: Context) : BaseRecyclerAdapter<InvitedFriend>(context) {
}
