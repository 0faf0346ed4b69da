/*
 * Binds withdrawal history entries to rows. The first detail supplies the start status and time.
 * The second, when present, supplies the result status, time and an optional error notice. An
 * entry with no details hides the whole row layout.
 */
package app.wallet.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.cloudisk.R;

import app.invite.model.WithdrawHistoryItem;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

@ItemViews(@ItemView(layout = R.layout.item_invite_withdraw_record))
public final class WithdrawRecordAdapter extends MultiTypeAdapter<WithdrawHistoryItem> {

    public WithdrawRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindData(BaseViewHolder<?> holder,
                           WithdrawHistoryItem data, int itemViewType) {
        // A null holder, null data, or null or empty details all skip to the hide branch below.
        if (holder != null && data != null && data.getDetails() != null && !data.getDetails().isEmpty()) {
            holder.setVisible(R.id.layout, View.VISIBLE);
            holder.setText(R.id.tvAmount, getContext().getString(R.string.amount_yuan, data.getAmount()));
            holder.setText(R.id.tvStartTitle, data.getDetails().get(0).getStatusName());
            holder.setText(R.id.tvStartDate, data.getDetails().get(0).getTime());
            // A single detail hides the result section. Details past the second are never shown.
            if (data.getDetails().size() == 1) {
                holder.setVisible(R.id.layoutResult, View.GONE);
            } else {
                holder.setVisible(R.id.layoutResult, View.VISIBLE);
                holder.setText(R.id.tvResultTitle, data.getDetails().get(1).getStatusName());
                holder.setText(R.id.tvResultDate, data.getDetails().get(1).getTime());
                // Both branches set the notice's visibility because holders are reused. Without
                // the GONE branch, a recycled row could keep an old error.
                if (!TextUtils.isEmpty(data.getDetails().get(1).getErrorMsg())) {
                    holder.setVisible(R.id.tvNotice, View.VISIBLE);
                    holder.setText(R.id.tvNotice, data.getDetails().get(1).getErrorMsg());
                } else {
                    holder.setVisible(R.id.tvNotice, View.GONE);
                }
            }
            return;
        }

        if (holder != null) {
            holder.setVisible(R.id.layout, View.GONE);
        }
    }
}
