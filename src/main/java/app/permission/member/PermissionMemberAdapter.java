/*
 * Lists a department's direct children, with sub-departments as view type 0 followed by users as
 * type 1. Each group is sorted by permission under the current mode, highest first. Check state,
 * mode and group navigation are delegated to an optional MemberCallback. Without one, nothing
 * reads as checked, mode 2 is used, and checks and group selections are dropped.
 */
package app.permission.member;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.permission.member.DepartmentItemHolder;
import com.qihoo.cloudisk.permission.member.UserItemHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.department.model.DepartmentTree.DepartNode;
import app.department.model.DepartmentTree.TreeNode;

import java.util.Collections;
import java.util.Comparator;

@ItemViews({
        @ItemView(holder = DepartmentItemHolder.class, layout = R.layout.permission_structure_department_item, viewType = 0),
        @ItemView(holder = UserItemHolder.class, layout = R.layout.permission_structure_user_item, viewType = 1)
})
public class PermissionMemberAdapter extends MultiTypeAdapter<TreeNode> {

    public interface MemberCallback {
        Boolean isChecked(TreeNode node);

        void setChecked(TreeNode node, Boolean checked);

        void selectGroup(DepartNode item);

        int getMode();
    }

    public MemberCallback callback;

    public PermissionMemberAdapter(Context context) {
        super(context);
    }

    // Sorts in descending order of getPermission(mode). For example, rights 3 and 1 put the 3
    // first. Equal rights compare as 0, so Collections.sort, being stable, keeps their existing
    // order.
    public final Comparator<TreeNode> comparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode item1, TreeNode item2) {
            // The mode is read from the callback at every comparison.
            int mode = getMode();
            int right1;
            int right2;

            // If getPermission throws for either node, the pair is treated as equal so the sort is
            // not aborted.
            try {
                right1 = item1.getPermission(mode);
                right2 = item2.getPermission(mode);
            } catch (Exception e) {
                return 0;
            }

            if (right1 == right2) {
                return 0;
            }

            if (right1 > right2) {
                return -1;
            }

            return 1;
        }
    };

    public Boolean isChecked(TreeNode node) {
        if (null != callback) {
            return callback.isChecked(node);
        }

        // The boxed false is returned when no callback is set.
        return false;
    }

    public int getMode() {
        if (null != callback) {
            return callback.getMode();
        }

        return 2;
    }

    public void selectGroup(DepartNode item) {
        if (null != callback) {
            callback.selectGroup(item);
        }
    }

    public void setCallback(MemberCallback callback) {
        this.callback = callback;
    }

    public void setItemChecked(TreeNode node, Boolean checked) {
        if (null != callback) {
            callback.setChecked(node, checked);
        }
    }

    public void setData(DepartNode parent) {
        clearItems();

        if (null != parent) {
            if (null != parent.subDeparts && parent.subDeparts.size() > 0) {
                // The sort runs in place on the parent's own lists, so the DepartNode keeps the
                // new order too.
                Collections.sort(parent.subDeparts, comparator);
                addAllTyped(0, parent.subDeparts);
            }

            if (null != parent.users && parent.users.size() > 0) {
                Collections.sort(parent.users, comparator);
                addAllTyped(1, parent.users);
            }
        }

        notifyDataSetChanged();
    }
}
