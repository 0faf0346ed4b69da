/*
 * Keeps items in an insertion-ordered map keyed by getKey, plus a display list rebuilt from the
 * map's values through RecentDates.addTimeHeaders, which can insert TimeHeaderItem rows. Mutations
 * take the lock, change the map, then rebuild or patch the display list and stamp lastUpdate with
 * elapsed realtime. replaceAll also records the account's user id and email, which isCacheValid
 * compares against the signed-in account. selectedCount counts SelectableItem entries in the map,
 * not items whose selected flag is set; size returns it while count returns the map size.
 */
package app.pdf.ui.model;

import android.os.SystemClock;
import android.text.TextUtils;

import app.cloud.client.feature.account.AccountManager;
import app.recent.util.RecentDates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Single;

public class ItemStoreImpl implements ItemStore {
    public final Object lock = new Object();
    public int selectedCount;
    public List<BaseItem> items = new ArrayList<>();
    public LinkedHashMap<String, BaseItem> itemsByKey = new LinkedHashMap<>();
    public long lastUpdate = 0;
    public String cacheAccount = "";
    public String cacheVersion = "";


    @Override
    public int size() {
        return selectedCount;
    }

    /**
     * Counts entries by kind, not by their selected flag, so a fresh recount after bulk changes
     * keeps size in step with the map.
     */
    public final void recountSelected() {
        selectedCount = 0;
        for (BaseItem item : itemsByKey.values()) {
            if (item instanceof SelectableItem) {
                selectedCount++;
            }
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            itemsByKey.clear();
            items.clear();
            selectedCount = 0;
            lastUpdate = 0;
        }
    }

    /**
     * With no scheduler the Single runs synchronously, so items is replaced by the
     * header-annotated copy before this returns.
     */
    public final void refreshItems() {
        Single.just(new ArrayList<BaseItem>(itemsByKey.values()))
                .map(RecentDates.addTimeHeaders())
                .subscribe(items -> {
                    this.items = items;
                });
    }

    /**
     * Patches the display list in place instead of rebuilding it. Example: removing B from [H1, A,
     * H2, B] leaves H2 last with nothing after it, so H2 goes too, giving [H1, A].
     */
    public final void removeItem(BaseItem item) {
        if (item != null) {
            int indexToRemove = items.indexOf(item);
            if (indexToRemove > 0) {
                items.remove(indexToRemove);
                // The row before the removed one is a header; it is dropped if the next row is
                // another header or the list ended, so no header stays without entries.
                if (items.get(indexToRemove - 1) instanceof TimeHeaderItem) {
                    BaseItem nextItem = null;
                    if (indexToRemove < items.size()) {
                        nextItem = items.get(indexToRemove);
                    }
                    if (nextItem instanceof TimeHeaderItem || nextItem == null) {
                        items.remove(indexToRemove - 1);
                    }
                }
            }
            // Adjust count
            if (item instanceof SelectableItem) {
                // Decrements even when the item was not found in the display list, mirroring the
                // map removal done by the caller.
                selectedCount--;
            }
        }
    }

    @Override
    public long getLastUpdate() {
        return lastUpdate;
    }

    public final void updateTimestamp() {
        lastUpdate = SystemClock.elapsedRealtime();
    }

    @Override
    public void addAll(List<BaseItem> baseItems) {
        synchronized (lock) {
            for (BaseItem baseItem : baseItems) {
                // put returns null only for a new key, so replacing an existing key does not raise
                // the count twice.
                if (itemsByKey.put(baseItem.getKey(), baseItem) == null &&
                        baseItem instanceof SelectableItem) {
                    selectedCount++;
                }
            }
            refreshItems();
            updateTimestamp();
        }
    }

    @Override
    public BaseItem getByKey(String id_os) {
        return itemsByKey.get(id_os);
    }

    @Override
    public List<BaseItem> getItems() {
        synchronized (lock) {
            // A lone header means no real entries, so the list is emptied before being returned;
            // callers get the live list, not a copy.
            if (items.size() == 1 && items.get(0) instanceof TimeHeaderItem) {
                items.clear();
            }
            return items;
        }
    }

    @Override
    public BaseItem getAt(int index) {
        return items.get(index);
    }

    @Override
    public boolean update(BaseItem baseItem) {
        synchronized (lock) {
            boolean result = false;
            // The map changes only when the key is already present; unknown items are never added
            // here.
            if (itemsByKey.containsKey(baseItem.getKey())) {
                BaseItem prevItem = itemsByKey.put(baseItem.getKey(), baseItem);
                // Keeps selectedCount right when an entry is replaced by one of the other kind.
                if (baseItem instanceof SelectableItem && !(prevItem instanceof SelectableItem)) {
                    selectedCount++;
                } else if (prevItem instanceof SelectableItem && !(baseItem instanceof SelectableItem)) {
                    selectedCount--;
                }
                result = true;
            }
            // indexOf relies on BaseItem.equals (type and key), so the new object replaces the old
            // row with the same key.
            int indexToUpdate = items.indexOf(baseItem);
            if (indexToUpdate >= 0) {
                items.set(indexToUpdate, baseItem);
                result = true;
            }
            return result;
        }
    }

    @Override
    public Collection<BaseItem> values() {
        return itemsByKey.values();
    }

    @Override
    public void removeAll(Collection<BaseItem> baseItems) {
        synchronized (lock) {
            boolean removed = false;
            for (BaseItem baseItem : baseItems) {
                // Any successful removal sets the flag; the list is rebuilt and recounted once,
                // while the timestamp moves on even when nothing was removed.
                removed |= itemsByKey.remove(baseItem.getKey()) != null;
            }
            if (removed) {
                refreshItems();
                recountSelected();
            }
            updateTimestamp();
        }
    }

    @Override
    public void replaceAll(List<BaseItem> baseItems) {
        synchronized (lock) {
            // A new map instance, not clear(), so a values() view taken earlier still shows the
            // old contents.
            itemsByKey = new LinkedHashMap<>();
            for (BaseItem baseItem : baseItems) {
                itemsByKey.put(baseItem.getKey(), baseItem);
            }
            refreshItems();
            recountSelected();
            updateTimestamp();
            cacheAccount = AccountManager.getInstance().getUserId();
            cacheVersion = AccountManager.getInstance().getEmail();
        }
    }

    @Override
    public Collection<BaseItem> markSelection(boolean selected) {
        synchronized (lock) {
            List<BaseItem> baseItems = new ArrayList<>();
            // Walks the display list, so headers are skipped; every selectable row gets the flag,
            // but rows are returned only when selecting, giving an empty result on deselect.
            for (BaseItem baseItem : items) {
                if (baseItem instanceof SelectableItem) {
                    ((SelectableItem) baseItem).setSelected(selected);
                    if (selected) {
                        baseItems.add(baseItem);
                    }
                }
            }
            return baseItems;
        }
    }

    @Override
    public int count() {
        return itemsByKey.size();
    }

    @Override
    public boolean isCacheValid() {
        return TextUtils.equals(cacheAccount, AccountManager.getInstance().getUserId()) &&
                TextUtils.equals(cacheVersion, AccountManager.getInstance().getEmail());
    }

    @Override
    public void remove(BaseItem baseItem) {
        synchronized (lock) {
            // The display list is patched only for keys that were actually in the map.
            if (itemsByKey.remove(baseItem.getKey()) != null) {
                removeItem(baseItem);
            }
            updateTimestamp();
        }
    }
}
