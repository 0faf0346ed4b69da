/*
 * Binds a member row with a tri-state checkbox and the node's name. The checkbox state is read
 * from the PermissionMemberAdapter and written back to it through that adapter. With any other
 * adapter the box shows false, and user changes are dropped. DepartmentItemHolder calls this
 * binding first and then adds its own views.
 */
package com.qihoo.cloudisk.permission.member;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.indeterminate.IndeterminateCheckBox;

import app.permission.member.PermissionMemberAdapter;
import app.department.model.DepartmentTree.TreeNode;
import app.common.recycler.BaseViewHolder;

public class UserItemHolder extends BaseViewHolder<TreeNode> {

    private IndeterminateCheckBox mCheckBox;
    private TextView mNameView;

    public UserItemHolder(View itemView) {
        super(itemView);
        mCheckBox = (IndeterminateCheckBox) getView(R.id.check_box);
        mNameView = (TextView) getView(R.id.name);
    }


    @Override
    public void setData(final TreeNode node, int position) {
        // The old listener is removed before setState, so the state set for this recycled view
        // does not fire the previous node's listener and write a stale value back to the adapter.
        mCheckBox.setOnStateChangedListener(null);
        mCheckBox.setState(getItemState(node));
        mCheckBox.setOnStateChangedListener(new IndeterminateCheckBox.OnStateChangedListener() {
            @Override
            public void onStateChanged(IndeterminateCheckBox checkBox, Boolean selected) {
                // Writes to the node captured at bind time; the adapter owns the checked state,
                // not this view.
                setItemState(node, selected);
            }
        });

        mNameView.setText(node.getName());
        setDividerView(position);
    }

    /**
     * Returns false when the adapter is not a PermissionMemberAdapter; otherwise it returns
     * whatever isChecked reports for the node.
     */
    private Boolean getItemState(TreeNode node) {
        if (mAdapter instanceof PermissionMemberAdapter) {
            PermissionMemberAdapter adapter = (PermissionMemberAdapter) mAdapter;
            return adapter.isChecked(node);
        }
        return false;
    }

    private void setItemState(TreeNode node, Boolean selected) {
        if (mAdapter instanceof PermissionMemberAdapter) {
            PermissionMemberAdapter adapter = (PermissionMemberAdapter) mAdapter;
            adapter.setItemChecked(node, selected);
        }
    }

    private void setDividerView(int position) {
        mAdapter.getItemCount();
    }
}
