/*
 * Keeps recent items in memory for a list screen. itemMap, keyed by id in insertion order, holds
 * the real items; items is a display list derived from it, with day headers added by
 * RecentItemFunctions.addTimeHeaders. Bulk changes rebuild the display list from the map, while a
 * single removal edits it in place through detachItem. replaceItems records the account the data
 * was loaded for, so isOwnedByCurrentAccount can reject data from another account.
 */
package com.qihoo.cloudisk.function.recent.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.recent.functions.RecentItemFunctions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Single;
import rx.functions.Action1;

public class InMemoryRecentItemStore implements RecentItemStore {

    private final Object lock = new Object();

    private List<RecentItem> items = new ArrayList<>();

    private LinkedHashMap<String, RecentItem> itemMap = new LinkedHashMap<>();

    /**
     * Counts CheckableRecentItem instances in itemMap whatever their checked flags are; headers
     * are never counted.
     */
    private int checkedCount;

    private long updateTime = 0;

    private String userId = "";

    private String token = "";

    @Override
    public void addItems(List<RecentItem> items) {
        synchronized (lock) {
            for (RecentItem item : items) {
                // Only ids new to the map raise the count; replacing an existing id leaves the
                // count unchanged.
                RecentItem oldItem = itemMap.put(item.getId(), item);
                if (oldItem == null && item instanceof CheckableRecentItem) {
                    checkedCount++;
                }

            }
            // The rebuild runs synchronously, since Single.just and map use no scheduler, so items
            // is already replaced before the lock is released.
            rebuildTimeHeaders();
            touchUpdateTime();
        }
    }

    private void touchUpdateTime() {
        updateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void removeItem(RecentItem item) {
        synchronized (lock) {
            if (itemMap.remove(item.getId()) != null) {
                detachItem(item);
            }
            touchUpdateTime();
        }
    }

    @Override
    public void removeItems(Collection<RecentItem> items) {
        synchronized (lock) {
            boolean removed = false;
            for (RecentItem item : items) {
                // The list and the count are not touched per item; they are rebuilt once below,
                // and only if at least one id was present.
                removed |= itemMap.remove(item.getId()) != null;
            }
            if (removed) {
                rebuildTimeHeaders();
                recountChecked();
            }
            touchUpdateTime();
        }
    }

    @Override
    public boolean updateItem(RecentItem item) {
        // Runs without the lock. Returns true if the id was in the map or an equal element was in
        // the display list. The count moves by one only when the item's checkability changes.
        boolean updated = false;
        if (itemMap.containsKey(item.getId())) {
            RecentItem oldItem = itemMap.put(item.getId(), item);
            if (item instanceof CheckableRecentItem &&
                    !(oldItem instanceof CheckableRecentItem)) {
                checkedCount++;
            } else if (oldItem instanceof CheckableRecentItem &&
                    !(item instanceof CheckableRecentItem)) {
                checkedCount--;
            }
            updated = true;
        }
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
            updated = true;
        }
        return updated;
    }

    @Override
    public void clear() {
        synchronized (lock) {
            itemMap.clear();
            items.clear();
            // The account ids are kept, so ownership still reflects the last replaceItems.
            checkedCount = 0;
            updateTime = 0L;
        }
    }

    @Override
    public RecentItem getItemAt(int pos) {
        return items.get(pos);
    }

    @Override
    public RecentItem getItemById(String id) {
        return itemMap.get(id);
    }

    @Override
    public int getCheckedCount() {
        return checkedCount;
    }

    @Override
    public int size() {
        return itemMap.size();
    }

    /**
     * Walks the display list, so only items shown there are touched. Returns the checked items
     * when checking all and an empty list when unchecking; checkedCount is not changed.
     */
    @Override
    public Collection<RecentItem> setAllChecked(boolean allChecked) {
        synchronized (lock) {
            List<RecentItem> checkedItems = new ArrayList<>();
            for (RecentItem item : items) {
                if (item instanceof CheckableRecentItem) {
                    ((CheckableRecentItem) item).setChecked(allChecked);
                    if (allChecked) {
                        checkedItems.add(item);
                    }
                }
            }
            return checkedItems;
        }
    }

    @Override
    public List<RecentItem> getItems() {
        // A list holding a single header has no items to show, so it is emptied before being
        // returned.
        if (items.size() == 1 && items.get(0) instanceof TimeHeaderRecentItem) {
            items.clear();
        }
        return items;
    }

    @Override
    public Collection<RecentItem> getAllItems() {
        return itemMap.values();
    }

    @Override
    public void replaceItems(List<RecentItem> items) {
        synchronized (lock) {
            // A fresh map drops all earlier items. A repeated id keeps its first position but
            // takes its last value.
            itemMap = new LinkedHashMap<>();
            for (RecentItem item : items) {
                itemMap.put(item.getId(), item);
            }
            rebuildTimeHeaders();
            recountChecked();
            touchUpdateTime();
            userId = AccountManager.getInstance().getEid();
            token = AccountManager.getInstance().getQid();
        }
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public boolean isOwnedByCurrentAccount() {
        return TextUtils.equals(userId, AccountManager.getInstance().getEid()) &&
                TextUtils.equals(token, AccountManager.getInstance().getQid());
    }

    // 移除条目，若其所在日期已无其它条目则一并移除时间标题
    private void detachItem(RecentItem item) {
        if (item == null) {
            return;
        }
        int index = items.indexOf(item);
        // index > 0 relies on position 0 being a header after a rebuild; an item that is not found
        // (-1) leaves the list as it is. Example: removing b from [H1, a, H2, b] leaves [H1, a,
        // H2]. H2 now comes right before the gap and nothing follows it, so it is removed too,
        // giving [H1, a].
        if (index > 0) {
            items.remove(index);
            if (items.get(index - 1) instanceof TimeHeaderRecentItem) {
                RecentItem next = null;
                if (index < items.size()) {
                    next = items.get(index);
                }
                if (next instanceof TimeHeaderRecentItem || next == null) {
                    items.remove(index - 1);
                }
            }
        }
        if (item instanceof CheckableRecentItem) {
            checkedCount--;
        }
    }

    private void rebuildTimeHeaders() {
        // Copies the map values into a new ArrayList, because addTimeHeaders inserts into the list
        // it receives.
        Single.just(new ArrayList<>(itemMap.values()))
                .map(RecentItemFunctions.addTimeHeaders())
                .subscribe(new Action1<List<RecentItem>>() {
                    @Override
                    public void call(List<RecentItem> items) {
                        setItems(items);
                    }

                    public void setItems(List<RecentItem> items) {
                        InMemoryRecentItemStore.this.items = items;
                    }
                });
    }

    private void recountChecked() {
        checkedCount = 0;
        for (RecentItem item : itemMap.values()) {
            if (item instanceof CheckableRecentItem) {
                checkedCount++;
            }
        }
    }
}
