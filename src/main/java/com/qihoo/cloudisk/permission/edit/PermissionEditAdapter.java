/*
 * Builds a short preview of who holds a permission: department entries first, then user entries,
 * capped at two rows' worth of the given column count. An optional "more" entry and an edit button
 * entry follow. Holders call notifyEdit, which forwards to the listener if one is set.
 */
package com.qihoo.cloudisk.permission.edit;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.model.permission.NodePermissionModel;
import com.qihoo.cloudisk.widget.list.BaseListAdapter;
import com.qihoo.cloudisk.widget.list.ListItemViewType;
import com.qihoo.cloudisk.widget.list.ListItemViewTypes;

import java.util.ArrayList;
import java.util.List;

@ListItemViewTypes({
        @ListItemViewType(index = 0, layoutRes = R.layout.permission_edit_item, holderClass = PermissionEditHolder.class),
        @ListItemViewType(index = 1, layoutRes = R.layout.permission_edit_more, holderClass = PermissionMoreHolder.class),
        @ListItemViewType(index = 2, layoutRes = R.layout.permission_edit_button, holderClass = PermissionEditButtonHolder.class)
})
public class PermissionEditAdapter extends BaseListAdapter<Object> {

    private PermissionEditCallback listener;

    public PermissionEditAdapter(Context context) {
        super(context);
    }

    public void bindPermission(NodePermissionModel.Permission permission, int columnsNumber) {

        // Clamps to at least one column so the cap is never below two.
        if (columnsNumber < 1) {
            columnsNumber = 1;
        }

        int maxSize = columnsNumber * 2;

        clearItems();

        if (null != permission) {

            // 所有数据
            List<NodePermissionModel.PermissionItem> permissionItems = new ArrayList<>();
            permissionItems.addAll(permission.departments);
            permissionItems.addAll(permission.users);

            // With 3 columns, maxSize is 6. With 8 entries, the loop removes index 5 until 5
            // remain, and the "more" entry fills the sixth slot. Removing at a fixed index keeps
            // the first entries in their order.
            if (permissionItems.size() > maxSize) {

                // 最终只显示maxSize-1个，第maxSize个显示更多文案
                while (permissionItems.size() > maxSize - 1) {
                    permissionItems.remove(maxSize - 1);
                }

                addWithType(0, permissionItems);
                addWithType(1, "");
            } else {
                addWithType(0, permissionItems);
            }

            // The button entry is added whenever a permission is bound, empty or not. A null
            // permission leaves the list empty.
            if (!permissionItems.isEmpty()) {
                addWithType(2, "");
            } else {
                addWithType(2, "");
            }
        }

        notifyDataSetChanged();
    }

    public void setListener(PermissionEditCallback listener) {
        this.listener = listener;
    }

    public void notifyEdit() {
        if (null != listener) {
            listener.onEdit();
        }
    }

    public interface PermissionEditCallback {
        void onEdit();
    }
}
