package com.qihoo.cloudisk.function.invite.withdraw

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.i
import com.bumptech.glide.request.b.b
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.function.invite.api.InvitedFriend
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder

/**
 * Views are looked up once when the holder is created, so each rebind in setData only assigns
 * values.
 */
class InviteFriendHolder(itemView: View) : RecyclerViewHolder<InvitedFriend>(itemView) {

    val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
    val tvName: TextView = itemView.findViewById(R.id.tvName)
    val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
    val tvTime: TextView = itemView.findViewById(R.id.tvTime)

    override fun setData(data: InvitedFriend, position: Int) {
        val context = itemView.context

        // Load the head image as a bitmap and show it as a circle
        i.b(context).a(data.headImage).l().a().b(object : b(ivHead) {
            override fun a(resource: android.graphics.Bitmap) {

                val circularBitmapDrawable: android.support.v4.graphics.drawable.RoundedBitmapDrawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource)
                // The bitmap is clipped to a circle whose diameter is its shorter side, so a
                // 120x80 image shows as an 80-pixel circle.
                circularBitmapDrawable.setCircular(true)
                ivHead.setImageDrawable(circularBitmapDrawable)
            }
        })

        tvName.text = data.name
        tvDesc.text = data.desc
        // buyTime is shown exactly as received.
        tvTime.text = data.buyTime
    }
}
