/*
 * Binds each Coupon to one row of the red-envelope list: name, amount, notice and expiry text,
 * plus a use button that hands the clicked view and its coupon to the callback given at
 * construction. Every bind first returns the row to its layout colors and visibility. It then
 * greys the row out and swaps the button for the expired mark when the coupon's availability
 * status is 0. Because of this, recycled rows never keep the look of the coupon they showed
 * before.
 */
package app.invite.redenvelope;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.invite.model.Coupon;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@ItemViews({
        @ItemView(layout = R.layout.item_invite_my_red_envelope),
})
public final class CouponAdapter extends MultiTypeAdapter<Coupon> {
    // Called with the button view and its coupon on each use click; the fragment passes a handler
    // that forwards the click to its presenter.
    public final Function2<View, Coupon, Unit> onUseClick;

    public CouponAdapter(
            Context context,
            Function2<? super View, ? super Coupon, Unit> onClickUse
    ) {
        super(context);

        this.onUseClick = (Function2<View, Coupon, Unit>) onClickUse;
    }

    @Override
    public void onBindData(BaseViewHolder<?> iHolder, Coupon coupon, int position) {
        super.onBindData(iHolder, coupon, position);
        if(coupon == null || iHolder == null) {
            return;
        }
        iHolder.setText(R.id.tvTitle, coupon.getName());
        iHolder.setText(R.id.tvAmount, String.valueOf(coupon.getAmount()));
        iHolder.setText(R.id.tvNotice, coupon.getNotice());
        iHolder.setText(R.id.tvExpire, coupon.getExpiryDate());
        Button useBtn = (Button) iHolder.getView(R.id.btnUse);
        // The listener is replaced on every bind, so a recycled button always reports the coupon
        // currently bound to it.
        useBtn.setOnClickListener(view -> onUseClick.invoke(view, coupon));

        iHolder.setVisible(R.id.ivExpired, View.INVISIBLE);
        iHolder.setVisible(R.id.btnUse, View.VISIBLE);
        // Restoring must come before the greying below; otherwise an available coupon bound into a
        // row that last showed an unavailable one would stay grey.
        restoreDefaultColors(iHolder.getView(R.id.topLine), iHolder.getView(R.id.tvTitle),
                iHolder.getView(R.id.tvAmount), iHolder.getView(R.id.tvNotice),
                iHolder.getView(R.id.tvExpire), iHolder.getView(R.id.tvYuan));

        // Unavailable coupons are greyed out and cannot be used
        int status = coupon.getIsAvailable();
        // Only 0 counts as unavailable; any other status keeps the default colors and the visible
        // use button.
        if (status == 0) {
            int color = getContext().getResources().getColor(R.color.invite_expired_coupon);
            iHolder.getView(R.id.topLine).setBackgroundColor(color);
            iHolder.setTextColor(R.id.tvTitle, color);
            iHolder.setTextColor(R.id.tvAmount, color);
            iHolder.setTextColor(R.id.tvNotice, color);
            iHolder.setTextColor(R.id.tvExpire, color);
            iHolder.setTextColor(R.id.tvYuan, color);

            iHolder.setVisible(R.id.btnUse, View.GONE);
            iHolder.setVisible(R.id.ivExpired, View.VISIBLE);
        }
    }

    // Keeps the colors the layout gave each view on its first bind and puts them back on later binds.
    private static void restoreDefaultColors(View topLine, View... texts) {
        // A line without a background of its own is marked with the view itself.
        Object line = topLine.getTag(R.id.topLine);
        if (line == null) {
            Drawable background = topLine.getBackground();
            topLine.setTag(R.id.topLine, background != null ? background.getConstantState() : topLine);
        } else {
            // A cached ConstantState yields a fresh drawable, while the self marker removes the
            // background again.
            topLine.setBackground(line instanceof Drawable.ConstantState
                    ? ((Drawable.ConstantState) line).newDrawable() : null);
        }
        for (View view : texts) {
            TextView text = (TextView) view;
            Object color = text.getTag(R.id.tvTitle);
            if (color == null) {
                // Every view passed here must be a TextView; the first capture takes the layout
                // colors because greying only happens after this call.
                text.setTag(R.id.tvTitle, text.getTextColors());
            } else {
                text.setTextColor((ColorStateList) color);
            }
        }
    }

}
