/*
 * A recycler adapter for the member list that tracks the selected members by qid, plus two flags
 * that rows read through getModeFlag. @ItemTypes maps view types 1 to 4 to their layouts and
 * holders. The selection changes through setSelected and reloadSelected, and updateSelectMode and
 * toggleDefaultMode then recompute the flags and post g() through MainThreadUtils. isLoading is
 * static, so it is shared by every adapter instance and rewritten by each VIP check.
 */
package com.qihoo.cloudisk.function.member.list;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageInfoHolder;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageMemHolderManager;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageMemHolderNormal;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageMemHolderUnAccpted;
import com.qihoo.cloudisk.function.member.network.model.MemberListModel;
import com.qihoo.cloudisk.utils.MainThreadUtils;
import com.qihoo.cloudisk.utils.vipgate.VipChecker;
import com.qihoo.cloudisk.utils.vipgate.VipStateHandler;
import com.qihoo.cloudisk.utils.vipgate.VoidCallback;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

import java.util.ArrayList;
import java.util.List;

@ItemTypes({
        @ItemType(index = 1, layoutRes = R.layout.member_add_manage_info_item, holderClass = MemberAddManageInfoHolder.class),
        @ItemType(index = 2, layoutRes = R.layout.member_add_manage_member_item_manager, holderClass = MemberAddManageMemHolderManager.class),
        @ItemType(index = 3, layoutRes = R.layout.member_add_manage_member_item_normal, holderClass = MemberAddManageMemHolderNormal.class),
        @ItemType(index = 4, layoutRes = R.layout.member_add_manage_member_item_unaccepted, holderClass = MemberAddManageMemHolderUnAccpted.class)
})
public class MemberListAdapter extends BaseRecyclerAdapter<MemberListModel.MemberItem> {
    // Keyed by qid, so selecting the same qid twice keeps one entry, holding the newest item
    // object.
    private ArrayMap<String, MemberListModel.MemberItem> selectedMembers = new ArrayMap<>();
    // 由 VipStateHandler 的检查结果决定
    private static boolean isLoading = true;
    // 有选中成员时为 false
    private boolean isDefaultMode = true;

    public MemberListAdapter(Context context) {
        super(context);
        // Runs the VIP check at construction, so the callbacks in updateLoadingState set isLoading
        // before any mode change.
        updateLoadingState();
    }

    // Hands g() to MainThreadUtils.post instead of calling it inline. clearSelection,
    // resetSelection, updateSelectMode and toggleDefaultMode all go through here.
    private void notifyAsync() {
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                g();
            }
        });
    }

    // With five items, indices 3 and 4 are put in the map, and with three or fewer items nothing
    // is added. Existing selections stay because the map is not cleared first, and g() is called
    // directly rather than posted.
    public void reloadSelected() {
        List<MemberListModel.MemberItem> items = getItems();
        // 前三项不是普通成员，从第四项开始全部选中
        for (int i = 3; i < items.size(); i++) {
            selectedMembers.put(items.get(i).getQid(), items.get(i));
        }
        g();
    }

    // Returns a new list built from the map's values, so changing that list does not alter the
    // selection.
    public List<MemberListModel.MemberItem> getSelectedList() {
        return new ArrayList<>(selectedMembers.values());
    }

    // Both callbacks write the static isLoading, so the result of this check also affects every
    // other adapter instance.
    private void updateLoadingState() {
        new VipChecker(getContext())
                .addHandler(new VipStateHandler())
                .startWithFallback(new VoidCallback() {
                    @Override
                    public void call() {
                        isLoading = true;
                    }
                }, new VoidCallback() {
                    @Override
                    public void call() {
                        isLoading = false;
                    }
                });
    }

    // Returns to default mode by resetting the flag, rerunning the VIP check, posting a refresh
    // and then emptying the map. resetSelection runs the same steps.
    public void clearSelection() {
        isDefaultMode = true;
        updateLoadingState();
        notifyAsync();
        selectedMembers.clear();
    }

    public void resetSelection() {
        isDefaultMode = true;
        updateLoadingState();
        notifyAsync();
        selectedMembers.clear();
    }

    // Passing true returns isLoading, and passing false returns isDefaultMode.
    public boolean getModeFlag(boolean getIsLoading) {
        if (getIsLoading) {
            return isLoading;
        }
        return isDefaultMode;
    }

    public boolean isSelected(String qid) {
        return selectedMembers.containsKey(qid);
    }

    // Only changes the map and posts no refresh, which updateSelectMode or toggleDefaultMode do.
    // Removing a qid that is not in the map leaves the map unchanged.
    public void setSelected(boolean isSelected, MemberListModel.MemberItem item) {
        if (isSelected) {
            selectedMembers.put(item.getQid(), item);
        } else {
            selectedMembers.remove(item.getQid());
        }
    }

    // Posts a refresh only when a flag changes. A non-empty selection with isLoading true sets
    // isLoading to false. An empty selection with isLoading false reruns the VIP check to
    // recompute it. The other two combinations do nothing.
    public void updateSelectMode() {
        if (!selectedMembers.isEmpty()) {
            if (isLoading) {
                isLoading = false;
                notifyAsync();
            }
        } else {
            if (!isLoading) {
                updateLoadingState();
                notifyAsync();
            }
        }
    }

    // Sets isDefaultMode to whether the selection is empty, so one selected member gives false.
    // Unlike updateSelectMode, it posts a refresh on every call.
    public void toggleDefaultMode() {
        if (!selectedMembers.isEmpty()) {
            isDefaultMode = false;
            notifyAsync();
        } else {
            isDefaultMode = true;
            notifyAsync();
        }
    }
}
