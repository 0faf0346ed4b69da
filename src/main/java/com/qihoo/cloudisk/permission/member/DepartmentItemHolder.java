/*
 * Binds a department row in the permission member list. It first runs the parent holder's checkbox
 * and name binding, then shows the department's user count. Only when the department has children
 * does it show an arrow and make the row clickable, and a click asks a PermissionMemberAdapter to
 * select that department as the current group. Nodes that are not DepartNode keep only the parent
 * binding.
 */
package com.qihoo.cloudisk.permission.member;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.permission.member.PermissionMemberAdapter;
import app.department.model.DepartmentTree.DepartNode;
import app.department.model.DepartmentTree.TreeNode;

import java.util.Locale;

public class DepartmentItemHolder extends UserItemHolder {

    private TextView mUserCountView;
    private ImageView mMoreArrowView;

    public DepartmentItemHolder(View itemView) {
        super(itemView);
        mUserCountView = (TextView) getView(R.id.user_count);
        mMoreArrowView = (ImageView) getView(R.id.more_arrow);
    }

    /**
     * Does nothing when the holder's adapter is not a PermissionMemberAdapter, so what a click
     * opens is decided entirely by that adapter's selectGroup.
     */
    private void onExpandDepartment(DepartNode node) {
        if (mAdapter instanceof PermissionMemberAdapter) {
            PermissionMemberAdapter adapter = (PermissionMemberAdapter) mAdapter;
            adapter.selectGroup(node);
        }
    }

    private void setUserCount(int count){
        // Negative counts are clamped, so -3 is shown as 0 followed by the suffix in the format
        // string.
        if(count <= 0){
            count = 0;
        }
        mUserCountView.setText(String.format(Locale.getDefault(), "%d人", count));
    }

    @Override
    public void setData(TreeNode item, int position) {
        super.setData(item, position);
        if (!(item instanceof DepartNode)) {
            return;
        }
        // Final so the click listener captures the node bound to this row, not a later one.
        final DepartNode node = (DepartNode) item;
        setUserCount(node.userCount);
        if (node.hasChildren()) {
            mMoreArrowView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExpandDepartment(node);
                }
            });
        } else {
            // Holders are recycled, so this branch must clear the listener and clickability a
            // previous parent-department binding set; otherwise a tap would open the old node.
            // INVISIBLE keeps the arrow's space in the layout.
            mMoreArrowView.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }
}
