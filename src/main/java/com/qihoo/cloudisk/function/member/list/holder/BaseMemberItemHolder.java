/*
 * Binds one selectable member row. It shows the name and a checkbox whose enabled state comes from
 * the adapter's mode check for isAdmin and whose checked state comes from the adapter's selection
 * by qid. Each change updates the adapter's selection first and then runs doCheckedChange, which
 * subclasses can replace along with the admin flag.
 */
package com.qihoo.cloudisk.function.member.list.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;

import app.common.recycler.BaseViewHolder;
import app.member.depart.UserListResponse;
import app.member.list.MemberListAdapter;

public class BaseMemberItemHolder extends BaseViewHolder<UserListResponse.UserItem> {
    public BaseMemberItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(final UserListResponse.UserItem item, int index) {
        // mAdapter is cast without a check, so this holder only works inside a MemberListAdapter.
        final MemberListAdapter adapter = (MemberListAdapter) mAdapter;
        setText(R.id.tv_name, item.getName());
        CheckBox cb = (CheckBox) getView(R.id.checkbox);
        cb.setEnabled(adapter.isModeEnabled(isAdmin()));
        // Recycled views keep their old listener, so it is cleared before setChecked; otherwise
        // binding would fire the previous item's listener and change its selection.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(adapter.isSelected(item.getQid()));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.setMemberSelected(isChecked, item);
                doCheckedChange(isChecked, item, adapter);
            }
        });
    }

    /**
     * Default follow-up: the item's own listener, if one is set, hears about this single item, and
     * then member mode is toggled.
     */
    public void doCheckedChange(boolean isChecked, UserListResponse.UserItem item, MemberListAdapter adapter) {
        UserListResponse.UserSelectListener selectListener = item.getSelectListener();
        if(selectListener != null) selectListener.onItemSelected(item, isChecked);
        adapter.toggleMemberMode();
    }

    public boolean isAdmin() {
        return false;
    }
}
