/*
 * Binds one invited friend to a list row. Glide loads the friend's head image in the background as
 * a centre-cropped bitmap and draws it as a circle, while the name, description and time are
 * copied straight into text views.
 */
package com.qihoo.cloudisk.function.invite.withdraw

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.common.recycler.BaseViewHolder
import app.invite.model.InvitedFriend
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.qihoo.cloudisk.R

class InviteFriendHolder(itemView: View) : BaseViewHolder<InvitedFriend>(itemView) {

    /**
     * Views are looked up once, when the holder is built, so each rebind reuses them.
     */
    val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
    val tvName: TextView = itemView.findViewById(R.id.tvName)
    val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
    val tvTime: TextView = itemView.findViewById(R.id.tvTime)

    override fun setData(data: InvitedFriend, position: Int) {
        val context = itemView.context

        // Load the head image as a bitmap and show it as a circle
        Glide.with(context).asBitmap().load(data.head).centerCrop().into(object : BitmapImageViewTarget(ivHead) {
            override fun setResource(resource: Bitmap?) {
                // A null bitmap returns early and leaves the view's current image as it was.
                if (resource == null) {
                    return
                }
                val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource)
                circularBitmapDrawable.setCircular(true)
                ivHead.setImageDrawable(circularBitmapDrawable)
            }
        })

        // The text is set right away, so it shows before the image load finishes.
        tvName.text = data.name
        tvDesc.text = data.desc
        tvTime.text = data.time
    }
}
