/*
 * Binds one ExpandItem into a recycler row by writing its money and amount values into the
 * tv_money and tv_amount text views; the position argument is not used.
 */
package com.qihoo.cloudisk.function.pay.unused_nativite_pay.expand;

import android.view.View;

import com.qihoo.cloudisk.R;

import app.cloud.core.feature.pay.product.item.ExpandItem;
import app.common.recycler.BaseViewHolder;

public class ExpandChooseContentHolder extends BaseViewHolder<ExpandItem> {

    public ExpandChooseContentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(ExpandItem data, int position) {
        setText(R.id.tv_money,data.getMoney());
        setText(R.id.tv_amount,data.getAmount());
    }
}
