/*
 * Plain member row with the same binding as the base holder; at construction the name label is
 * capped to the screen width minus 75dp (10+35+30).
 */
package com.qihoo.cloudisk.function.member.list.holder;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

public class MemberAddManageMemHolderNormal extends BaseMemberItemHolder {
    public MemberAddManageMemHolderNormal(View itemView) {
        super(itemView);
        TextView tvName = (TextView) getView(R.id.tv_name);
        int maxWidth = DisplayUtils.getScreenWidth(App.getInstance());
        tvName.setMaxWidth(maxWidth-DisplayUtils.dip2px(App.getInstance(), (10+35+30)));
    }
}
