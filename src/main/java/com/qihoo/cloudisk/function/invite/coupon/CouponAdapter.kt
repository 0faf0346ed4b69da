/*
 * Binds each Coupon into a row of the red envelope layout, filling its title, amount, notice and
 * expiry, and passes taps on the use button to the callback the fragment supplies. Rows are
 * recycled, so each bind first resets visibility and colors; only then does an unavailable coupon
 * grey its texts and top line, hide the button and show the expired mark. restoreDefaultColors
 * saves the layout's own colors in view tags on the first bind so that later binds can undo an
 * earlier grey-out.
 */
package com.qihoo.cloudisk.function.invite.coupon

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.function.invite.api.Coupon
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter
import com.qihoo.cloudisk.widget.recycler.ItemType
import com.qihoo.cloudisk.widget.recycler.ItemTypes
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder

@ItemTypes(value = [ItemType(layoutRes = R.layout.item_invite_my_red_envelope)])
class CouponAdapter(context: Context, private val onClickUse: (View, Coupon) -> Unit) : BaseRecyclerAdapter<Coupon>(context) {
    /**
     * Either argument may be null, and a null leaves the row as the super call bound it.
     */
    override fun onBindItem(holder: RecyclerViewHolder<*>?, item: Coupon?, position: Int) {
        super.onBindItem(holder, item, position)
        if (item != null && holder != null) {
            holder.setText(R.id.tvTitle, item.name)
            holder.setText(R.id.tvAmount, item.amount.toString())
            holder.setText(R.id.tvNotice, item.notice)
            holder.setText(R.id.tvExpire, item.expiry)
            val useButton = holder.getView(R.id.btnUse) as Button
            // The listener is replaced on every bind, so a tap carries the coupon currently shown
            // in this row rather than one a recycled view held before.
            useButton.setOnClickListener {
                onClickUse(it, item)
            }
            // These resets run before the isAvailable check, so a recycled row that last showed an
            // expired coupon returns to the normal look.
            holder.setVisible(R.id.ivExpired, View.INVISIBLE)
            holder.setVisible(R.id.btnUse, View.VISIBLE)
            restoreDefaultColors(holder.getView(R.id.topLine), holder.getView(R.id.tvTitle),
                    holder.getView(R.id.tvAmount), holder.getView(R.id.tvNotice),
                    holder.getView(R.id.tvExpire), holder.getView(R.id.tvYuan))
            // An isAvailable of 0 takes the expired styling; any other value keeps the defaults
            // set above.
            if (item.isAvailable == 0) {
                val expiredColor =  context.resources.getColor(R.color.invite_expired_coupon)
                holder.getView(R.id.topLine).setBackgroundColor(expiredColor)
                holder.setTextColor(R.id.tvTitle, expiredColor)
                holder.setTextColor(R.id.tvAmount, expiredColor)
                holder.setTextColor(R.id.tvNotice, expiredColor)
                holder.setTextColor(R.id.tvExpire, expiredColor)
                holder.setTextColor(R.id.tvYuan, expiredColor)
                holder.setVisible(R.id.btnUse, View.GONE)
                holder.setVisible(R.id.ivExpired, View.VISIBLE)
            }
        }
    }

    // Keeps the colors the layout gave each view on its first bind and puts them back on later binds.
    private fun restoreDefaultColors(topLine: View, vararg texts: View) {
        // A line without a background of its own is marked with the view itself.
        val line = topLine.getTag(R.id.topLine)
        if (line == null) {
            topLine.setTag(R.id.topLine, topLine.background?.constantState ?: topLine)
        } else {
            // When the view itself was stored, the safe cast yields null and the background is
            // cleared, which restores the original state of having none.
            topLine.background = (line as? Drawable.ConstantState)?.newDrawable()
        }
        // Every extra view must be a TextView or the cast throws; the tvTitle id is used only as a
        // tag key, and it is the same key for all of them.
        for (view in texts) {
            val text = view as TextView
            val color = text.getTag(R.id.tvTitle)
            if (color == null) {
                text.setTag(R.id.tvTitle, text.textColors)
            } else {
                text.setTextColor(color as ColorStateList)
            }
        }
    }
}
