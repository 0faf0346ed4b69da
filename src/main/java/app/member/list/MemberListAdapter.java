/*
 * Lists users in a multi-type recycler adapter and tracks which ones are selected. The selection
 * maps each qid to its user. Two flags decide whether the manager and member modes are enabled,
 * and the toggle methods flip them as the selection empties or fills. memberVisible starts from
 * the outcome of a login check run through VipChecker, and list refreshes are posted through
 * ThreadUtils3.
 */
package app.member.list;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageInfoHolder;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageMemHolderManager;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageMemHolderNormal;
import com.qihoo.cloudisk.function.member.list.holder.MemberAddManageMemHolderUnAccpted;

import app.common.util.ThreadUtils3;
import action.LoginCheckStep;
import action.VipChecker;
import action.VoidAction;
import app.member.depart.UserListResponse;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The four view types, 1 to 4, each pair a holder class with a layout; the type a row uses is
 * decided outside this class.
 */
@ItemViews({@ItemView(holder = MemberAddManageInfoHolder.class, layout = R.layout.member_add_manage_info_item, viewType = 1), @ItemView(holder = MemberAddManageMemHolderManager.class, layout = R.layout.member_add_manage_member_item_manager, viewType = 2), @ItemView(holder = MemberAddManageMemHolderNormal.class, layout = R.layout.member_add_manage_member_item_normal, viewType = 3), @ItemView(holder = MemberAddManageMemHolderUnAccpted.class, layout = R.layout.member_add_manage_member_item_unaccepted, viewType = 4)})
public class MemberListAdapter extends MultiTypeAdapter<UserListResponse.UserItem> {
    // memberVisible is static, so every adapter instance shares and overwrites it.
    public boolean managerVisible = true;
    public static boolean memberVisible = true;
    // Keys are qids, so selecting the same user twice keeps a single entry.
    public ArrayMap<String, UserListResponse.UserItem> selectedMembers = new ArrayMap<>();

    public static boolean setMemberVisible(boolean z) {
        memberVisible = z;
        // Returns its argument so a call can be used as a value.
        return z;
    }

    public MemberListAdapter(Context context) {
        super(context);
        setupSwitches();
    }

    public void fillSelectedMembers() {
        List dataList = getDataList();
        // Items before index 3 are never selected. Each later item is stored under its qid, so
        // items sharing a qid collapse into one entry.
        for (int i = 3; i < dataList.size(); i++) {
            ((SimpleArrayMap) selectedMembers).put(((UserListResponse.UserItem) dataList.get(i)).getQid(), dataList.get(i));
        }
        notifyDataSetChanged();
    }

    public final void setupSwitches() {
        VipChecker vipChecker = new VipChecker(getContext());
        vipChecker.append(new LoginCheckStep());
        // The first action enables member mode and the fallback disables it; VipChecker decides
        // which one runs after the login step.
        vipChecker.startWithFallback(
                new VoidAction() {
                    @Override
                    public void call() {
                        MemberListAdapter.setMemberVisible(true);
                    }
                },
                new VoidAction() {
                    @Override
                    public void call() {
                        MemberListAdapter.setMemberVisible(false);
                    }
                }
        );
    }

    // Only the map changes here, so the caller must refresh the list itself.
    public void setMemberSelected(boolean selected, UserListResponse.UserItem userItem) {
        if (selected) {
            selectedMembers.put(userItem.getQid(), userItem);
        } else {
            selectedMembers.remove(userItem.getQid());
        }
    }

    public List<UserListResponse.UserItem> getSelectedMembers() {
        // Returns a fresh list, so later changes to the selection do not alter it.
        return new ArrayList<>(selectedMembers.values());
    }

    public boolean isModeEnabled(boolean memberMode) {
        if (memberMode) {
            return memberVisible;
        }
        return managerVisible;
    }

    public boolean isSelected(String qid) {
        return selectedMembers.containsKey(qid);
    }

    public void toggleManagerMode() {
        // Manager mode is on exactly when nothing is selected.
        if (!selectedMembers.isEmpty()) {
            managerVisible = false;
            notifyChangedAsync();
            return;
        }
        managerVisible = true;
        notifyChangedAsync();
    }

    public void toggleMemberMode() {
        // A non-empty selection hides member mode. With an empty selection and member mode hidden,
        // the login check runs again to decide whether to show it.
        if (!selectedMembers.isEmpty()) {
            if (memberVisible) {
                memberVisible = false;
                notifyChangedAsync();
            }
        } else if (!memberVisible) {
            setupSwitches();
            notifyChangedAsync();
        }
    }

    public final void notifyChangedAsync() {
        // Refreshes go through ThreadUtils3.post rather than calling notifyDataSetChanged
        // directly.
        ThreadUtils3.post(new Runnable() {
            @Override
            public void run() {
                MemberListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void resetMode() {
        // resetMode and resetSelection run the same steps: manager mode back on, member mode
        // re-checked, a refresh scheduled and the selection emptied.
        managerVisible = true;
        setupSwitches();
        notifyChangedAsync();
        selectedMembers.clear();
    }

    public void resetSelection() {
        managerVisible = true;
        setupSwitches();
        notifyChangedAsync();
        selectedMembers.clear();
    }
}
