/*
 * Contract for a store of recent items kept both by id and as a positional display list. It covers
 * check counts, bulk checking, an update timestamp and account ownership; InMemoryRecentItemStore
 * implements it.
 */
package com.qihoo.cloudisk.function.recent.model;

import java.util.Collection;
import java.util.List;

public interface RecentItemStore {

    void addItems(List<RecentItem> items);

    void removeItem(RecentItem item);

    void removeItems(Collection<RecentItem> items);

    boolean updateItem(RecentItem item);

    void clear();

    RecentItem getItemAt(int pos);

    RecentItem getItemById(String id);

    int size();

    int getCheckedCount();

    Collection<RecentItem> setAllChecked(boolean checked);

    List<RecentItem> getItems();

    Collection<RecentItem> getAllItems();

    void replaceItems(List<RecentItem> items);

    long getUpdateTime();

    boolean isOwnedByCurrentAccount();
}
