/*
 * Lists one department's child departments followed by its users, each group sorted by state under
 * the current permission type. Holders call back through notifyExpand, notifyItemState and
 * getItemState, which forward to the listener. The listener also supplies the permission type that
 * the comparator reads. Without a listener, state queries return false and the type falls back to
 * 2.
 */
package com.qihoo.cloudisk.permission.member;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

import java.util.Collections;
import java.util.Comparator;

@ItemTypes({
        @ItemType(index = 0, layoutRes = R.layout.permission_structure_department_item, holderClass = DepartmentItemHolder.class),
        @ItemType(index = 1, layoutRes = R.layout.permission_structure_user_item, holderClass = UserItemHolder.class)
})
public class MemberAdapter extends BaseRecyclerAdapter<EnterpriseStructureModel.StructureItem> {

    private MemberAdapterCallback listener;

    public MemberAdapter(Context context) {
        super(context);
    }

    // Sorting happens in place on the department's own lists, so the passed model is reordered
    // too. A null department or empty groups leave the list empty but still refresh.
    public void setDepartment(EnterpriseStructureModel.DepartmentItem department) {
        clearItems();

        if (null != department) {

            if (null != department.departments && department.departments.size() > 0) {
                Collections.sort(department.departments, stateComparator);
                addAllWithType(0, department.departments);
            }

            if (null != department.users && department.users.size() > 0) {
                Collections.sort(department.users, stateComparator);
                addAllWithType(1, department.users);
            }
        }

        notifyDataChanged();
    }

    public void setListener(MemberAdapterCallback listener) {
        this.listener = listener;
    }

    public void notifyExpand(EnterpriseStructureModel.DepartmentItem item) {
        if (null != listener) {
            listener.onExpand(item);
        }
    }

    // Forwards a holder's state change, which is dropped without a listener.
    public void notifyItemState(EnterpriseStructureModel.StructureItem item, Boolean state) {
        if (null != listener) {
            listener.onItemStateChanged(item, state);
        }
    }

    // Returns false rather than null when no listener is attached.
    public Boolean getItemState(EnterpriseStructureModel.StructureItem item) {

        if (null != listener) {
            return listener.queryItemState(item);
        }

        return false;
    }

    public int getPermissionType() {
        if (null != listener) {
            return listener.getPermissionType();
        }

        return 2;
    }

    // Orders items by descending state, so states 0, 2, 1 sort as 2, 1, 0. Equal states return 0,
    // and because Collections.sort is stable, those items keep their earlier order.
    public final Comparator<EnterpriseStructureModel.StructureItem> stateComparator = new Comparator<EnterpriseStructureModel.StructureItem>() {

        @Override
        public int compare(EnterpriseStructureModel.StructureItem lhs, EnterpriseStructureModel.StructureItem rhs) {

            int permissionType = getPermissionType();
            int lhsState = 0;
            int rhsState = 0;
            // If either lookup throws, both states are treated as 0 and the pair compares equal.
            try
            {
                lhsState = lhs.getState(permissionType);
                rhsState = rhs.getState(permissionType);
            }
            catch (Exception e)
            {
                lhsState = 0;
                rhsState = 0;
            }

            if (lhsState == rhsState) {
                return 0;
            } else if (lhsState > rhsState) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    public interface MemberAdapterCallback {

        Boolean queryItemState(EnterpriseStructureModel.StructureItem item);

        void onExpand(EnterpriseStructureModel.DepartmentItem item);

        void onItemStateChanged(EnterpriseStructureModel.StructureItem item, Boolean state);

        int getPermissionType();
    }
}
