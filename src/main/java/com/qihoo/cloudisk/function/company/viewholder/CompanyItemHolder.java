/*
 * Binds one enterprise member entry to a list row: the entry's name goes into a width-capped
 * title, and the row is marked as current when the signed-in account's user id equals the entry's
 * eid. Otherwise it shows a right-side arrow image. getData returns null until setData has run
 * once.
 */
package com.qihoo.cloudisk.function.company.viewholder;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;
import app.cloud.client.feature.account.AccountManager;
import enterprise.EnterpriseSummary;
import app.common.recycler.BaseViewHolder;

public class CompanyItemHolder extends BaseViewHolder<EnterpriseSummary.Member> {
    /**
     * Last item bound by setData; it is null before the first bind.
     */
    private EnterpriseSummary.Member mData;

    public CompanyItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public EnterpriseSummary.Member getData() {
        return mData;
    }

    @Override
    public void setData(EnterpriseSummary.Member data, int position) {
        mData = data;
        // 显示团队名称
        setText(R.id.company_list_item_title, data.name);
        TextView tv = (TextView)getView(R.id.company_list_item_title);
        // Caps the title at screen width minus 80dp in pixels, leaving room for the trailing
        // icons. For example, a 1080px screen at density 3 gives 1080 - 240 = 840px. mAdapter must
        // be set before binding, since its context is read here.
        tv.setMaxWidth(DisplayUtils.getScreenWidth(mAdapter.getContext()) - DisplayUtils.dipToPx(mAdapter.getContext(), 80.0F));

        // 判断当前的账号是否是当前的团队，显示√标志，反之显示>标志
        if (AccountManager.getInstance().getUserId().equals(data.eid)) {
            setVisible(R.id.company_list_item_current, View.VISIBLE);
            // INVISIBLE keeps the arrow's layout space while it is hidden, whereas the other
            // branch removes the current marker with GONE.
            setVisible(R.id.company_list_right_img, View.INVISIBLE);
        } else {
            setVisible(R.id.company_list_item_current, View.GONE);
            setVisible(R.id.company_list_right_img, View.VISIBLE);
        }
    }
}
