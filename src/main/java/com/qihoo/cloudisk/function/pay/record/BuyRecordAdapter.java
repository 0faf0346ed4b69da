/*
 * Adapter for the purchase list rows. The @ItemViews annotation maps view type 2 to
 * BuyRecordHolder and the buy_record_item layout, which is the type BuyRecordActivity uses when
 * adding records. Each holder shows the time, description and amount of one record.
 */
package com.qihoo.cloudisk.function.pay.record;

import android.content.Context;
import android.view.View;

import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

@ItemViews({
        @ItemView(holder = BuyRecordAdapter.BuyRecordHolder.class, viewType = 2,
                layout = R.layout.buy_record_item)
})
public class BuyRecordAdapter extends MultiTypeAdapter<PayRecordModel.PayHistoryItem> {

    public BuyRecordAdapter(Context context) {
        super(context);
    }

    public static class BuyRecordHolder extends BaseViewHolder<PayRecordModel.PayHistoryItem> {

        public BuyRecordHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PayRecordModel.PayHistoryItem data, int position) {
            setText(R.id.tv_time, data.getPayTime());
            setText(R.id.tv_title, data.getDescription());
            setText(R.id.tv_money, data.getAmount() + "元");
        }
    }

    public static class TopMarginHolder extends BaseViewHolder {

        public TopMarginHolder(View itemView) {
            super(itemView);
        }

        /**
         * Both arguments are ignored, so this holder shows only what its inflated layout contains.
         */
        @Override
        public void setData(Object data, int position) {
        }
    }
}
