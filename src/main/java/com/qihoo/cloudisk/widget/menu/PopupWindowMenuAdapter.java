/*
 * Binds MenuStyle rows into a recycler list used as a popup menu; the ItemTypes annotation names
 * the row layout and holder class. All binding happens in onBindItem: title, optional left icon, a
 * background chosen by position, text color, and a click handler that reports the row position.
 */
package com.qihoo.cloudisk.widget.menu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

@ItemTypes(@ItemType(layoutRes = R.layout.item_popup_window_menu, holderClass = PopupWindowMenuAdapter.ItemHolder.class))
public class PopupWindowMenuAdapter extends BaseRecyclerAdapter<MenuStyles.MenuStyle> {
    /**
     * Receives row taps; while null, taps are ignored.
     */
    public PopupWindowMenuAdapter.OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public static class ItemHolder extends RecyclerViewHolder {

        TextView mTvName;
        View mViewLine;

        public ItemHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mViewLine = itemView.findViewById(R.id.view_line);
        }

        @Override
        public void setData(Object entity, int position) {

        }
    }

    protected PopupWindowMenuAdapter() {
        super(null);
    }

    @Override
    protected void onBindItem(RecyclerViewHolder holder, MenuStyles.MenuStyle item, final int position) {
        super.onBindItem(holder, item, position);
        ItemHolder itemHolder = (ItemHolder) holder;
        if (item != null) {
            itemHolder.mTvName.setText(item.title);
            // Zero means no icon; the else branch clears any icon a recycled row still shows.
            if (item.iconRes != 0) {
                itemHolder.mTvName.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                Drawable[] drawables = itemHolder.mTvName.getCompoundDrawables();
                if (drawables[0] != null) {
                    // Tints the left icon with black using a MULTIPLY filter.
                    drawables[0].setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                }
            } else {
                itemHolder.mTvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            //第一个背景改变
            if (position == 0) {
                itemHolder.itemView.setBackgroundResource(R.drawable.menu_top_item_bg);
                itemHolder.mViewLine.setVisibility(View.GONE);
            } else if (position == getItemCount() - 1) {//最后一个背景改变
                itemHolder.itemView.setBackgroundResource(R.drawable.menu_bottom_item_bg);
                itemHolder.mViewLine.setVisibility(View.VISIBLE);
            } else {//中间item默认背景，添加中间线
                itemHolder.itemView.setBackgroundResource(R.drawable.menu_item_bg);
                itemHolder.mViewLine.setVisibility(View.VISIBLE);
            }

            // colorRes must name a color resource, because it is resolved on every bind.
            itemHolder.mTvName.setTextColor(getContext2().getResources().getColor(item.colorRes));
        }

        // Set even when item is null; the position is the one captured at bind time.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });


    }
}
