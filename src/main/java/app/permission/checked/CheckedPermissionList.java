/*
 * Recycler adapter that shows a list of TreeNode items in a single view type. It forwards mode
 * lookups and item selections to an optional CheckedCallback that the caller assigns.
 */
package app.permission.checked;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.permission.checked.CheckedListHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.department.model.DepartmentTree.TreeNode;

import java.util.List;

@ItemViews(@ItemView(holder = CheckedListHolder.class, layout = R.layout.permission_checked_list_item, viewType = 0))
public class CheckedPermissionList extends MultiTypeAdapter<TreeNode> {

    public interface CheckedCallback {

        int getMode();

        void onItemSelected(TreeNode item);
    }

    public CheckedCallback callback;

    public CheckedPermissionList(Context context) {
        super(context);
    }

    public int getMode() {
        if (null != callback) {
            return callback.getMode();
        }
        // Without a callback, mode 2 is used.
        return 2;
    }

    public boolean hasChecked() {
        int mode = getMode();
        for (TreeNode item : getDataList()) {
            // Returns true at the first item whose hasOtherGrant(mode) is true. An empty list
            // returns false.
            if (item.hasOtherGrant(mode)) {
                return true;
            }
        }
        return false;
    }

    public void selectItem(TreeNode item) {
        if (null != callback) {
            // Selections are dropped when no callback is set.
            callback.onItemSelected(item);
        }
    }

    public void setCallback(CheckedCallback callback) {
        this.callback = callback;
    }

    public void setItems(List<TreeNode> checkedList) {
        clearItems();
        // A null or empty list leaves the adapter empty, but it still refreshes.
        if (null != checkedList && checkedList.size() > 0) {
            addAllTyped(0, checkedList);
        }
        notifyDataSetChanged();
    }
}
