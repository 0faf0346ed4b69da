/*
 * Fills the member-count header, placing the item's remark and role inside a fixed label with a
 * slash between them.
 */
package com.qihoo.cloudisk.function.member.list.holder;

import android.view.View;

import com.qihoo.cloudisk.R;

import app.common.recycler.BaseViewHolder;
import app.member.depart.UserListResponse;

public class MemberAddManageInfoHolder extends BaseViewHolder<UserListResponse.UserItem> {
    public MemberAddManageInfoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(UserListResponse.UserItem data, int index) {
        setText(R.id.tv_num, "企业成员 (" + data.getRemark() + "/" + data.getRole() + ")");
    }
}
