/*
 * Serves recent items from a cache first and then from a remote source, and keeps the cache in
 * step. At access level 0, every list that passes through loadItems is written back to the cache,
 * including the cached one. Removals go to the remote, and the whole cache is cleared once the
 * remote reports success.
 */
package com.qihoo.cloudisk.function.recent.model;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class CompositeRecentSource implements RecentSource {

    private RecentCache cache;

    private RecentSource remote;

    public CompositeRecentSource(RecentCache cache, RecentSource remote) {
        this.cache = cache;
        this.remote = remote;
    }

    @Override
    public Observable<List<RecentItem>> loadItems(int accessLevel) {
        // concat subscribes to the remote only after the cache completes. So the remote is always
        // queried, and a subscriber may receive two lists: the cached one, then the fresh one.
        return Observable.concat(cache.loadItems(accessLevel), remote.loadItems(accessLevel))
                .compose(cacheTransformer(accessLevel));
    }

    @Override
    public Observable<List<RecentItem>> removeItems(Collection<RecentItem> items) {
        return remote.removeItems(items).doOnNext(new Action1<List<RecentItem>>() {
            @Override
            public void call(List<RecentItem> recentItems) {
                cache.clear();
            }
        });
    }

    @Override
    public Observable<List<RecentItem>> loadNodeItems(String parentNid, int accessLevel) {
        return remote.loadNodeItems(parentNid, accessLevel);
    }

    @Override
    public void clear() {
        cache.clear();
    }

    private Observable.Transformer<List<RecentItem>, List<RecentItem>> cacheTransformer(final int accessLevel) {
        return new Observable.Transformer<List<RecentItem>, List<RecentItem>>() {
            @Override
            public Observable<List<RecentItem>> call(Observable<List<RecentItem>> listObservable) {
                if (accessLevel == 0) {
                    return listObservable.doOnNext(cache.cacheSaver());
                }
                return listObservable;
            }
        };
    }

}
