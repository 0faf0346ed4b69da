/*
 * Contract for places recent items come from. Each call returns an Observable of item lists, and
 * clear drops any held state.
 */
package com.qihoo.cloudisk.function.recent.model;

import java.util.Collection;
import java.util.List;

import rx.Observable;

public interface RecentSource {

    Observable<List<RecentItem>> loadItems(int accessLevel);

    Observable<List<RecentItem>> removeItems(Collection<RecentItem> items);

    Observable<List<RecentItem>> loadNodeItems(String parentNid, int accessLevel);

    void clear();
}
