/*
 * Manager entry of the member list. It reports itself as admin to the checkbox enable check. On a
 * check change it toggles manager mode and passes the state to the item's select-all callback
 * rather than a single-item selection.
 */
package com.qihoo.cloudisk.function.member.list.holder;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;
import app.member.depart.UserListResponse;
import app.member.list.MemberListAdapter;

public class MemberAddManageMemHolderManager extends BaseMemberItemHolder {
    public MemberAddManageMemHolderManager(View itemView) {
        super(itemView);
        TextView tvName = (TextView) getView(R.id.tv_name);
        int maxWidth = DisplayUtils.getScreenWidth(App.getInstance());
        // Example: on a 1080-pixel-wide screen at 3x density, 70dp is 210 pixels, so the name is
        // capped at 870 pixels.
        tvName.setMaxWidth(maxWidth-DisplayUtils.dip2px(App.getInstance(), 70.0F));
    }

    @Override
    public void doCheckedChange(boolean isChecked, UserListResponse.UserItem item, MemberListAdapter adapter) {
        adapter.toggleManagerMode();
        UserListResponse.UserSelectListener selectListener = item.getSelectListener();
        if(selectListener != null) selectListener.onSelectAllChanged(isChecked);
    }

    @Override
    public boolean isAdmin() {
        return true;
    }
}
