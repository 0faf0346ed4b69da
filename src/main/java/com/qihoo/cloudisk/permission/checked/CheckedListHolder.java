/*
 * Binds a department-tree node to a text row that shows the node's name, appears selected when the
 * node has another grant for the adapter's mode, and on click asks a CheckedPermissionList adapter
 * to select that node.
 */
package com.qihoo.cloudisk.permission.checked;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.department.model.DepartmentTree;
import app.permission.checked.CheckedPermissionList;
import app.common.recycler.BaseViewHolder;

public class CheckedListHolder extends BaseViewHolder<DepartmentTree.TreeNode> {

    private TextView mTextView;

    public CheckedListHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) getView(R.id.text_view);
    }

    private int getPermissionType() {
        // Outside a CheckedPermissionList adapter the mode falls back to 2.
        return (mAdapter instanceof CheckedPermissionList) ? ((CheckedPermissionList) mAdapter).getMode() : 2;
    }

    private void jumpToParent(final DepartmentTree.TreeNode treeNode) {
        // Clicks do nothing when the adapter is of any other type.
        if (mAdapter instanceof CheckedPermissionList) {
            ((CheckedPermissionList) mAdapter).selectItem(treeNode);
        }
    }

    @Override
    public void setData(final DepartmentTree.TreeNode treeNode, int position) {
        mTextView.setText(treeNode.getName());
        mTextView.setSelected(treeNode.hasOtherGrant(getPermissionType()));
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToParent(treeNode);
            }
        });
    }
}
