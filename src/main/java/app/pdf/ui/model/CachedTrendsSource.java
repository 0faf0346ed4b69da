/*
 * Wraps a remote PdfDataSource with an ItemRepository cache. Searches go straight to the remote
 * source. Filtering clears the cache once the remote filter emits. loadCache emits the cached list
 * before the remote one, because concat subscribes to the remote source only after the cache
 * completes.
 */
package app.pdf.ui.model;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class CachedTrendsSource implements PdfDataSource {

    public ItemRepository cache;
    public PdfDataSource remote;

    public CachedTrendsSource(ItemRepository cache, PdfDataSource remote) {
        this.cache = cache;
        this.remote = remote;
    }

    @Override
    public Observable<List<BaseItem>> search(String groupId, int offset) {
        return remote.search(groupId, offset);
    }

    @Override
    public Observable<List<BaseItem>> filter(Collection<BaseItem> result) {
        return remote.filter(result).doOnNext(new Action1<List<BaseItem>>() {
            @Override
            public void call(List<BaseItem> baseItems) {
                cache.clear();
            }
        });
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public Observable<List<BaseItem>> loadCache(int offset) {
        // At offset 0 the updater also sees the cache's own emission, since the transform applies
        // to the concatenated stream.
        return Observable.concat(
                cache.loadCache(offset),
                remote.loadCache(offset)
        ).compose(refreshCacheTransform(offset));
    }

    public final Observable.Transformer<List<BaseItem>, List<BaseItem>> refreshCacheTransform(final int offset) {
        return new Observable.Transformer<List<BaseItem>, List<BaseItem>>() {
            @Override
            public Observable<List<BaseItem>> call(Observable<List<BaseItem>> listObservable) {
                // Only the first page writes back through the cache updater; later offsets pass
                // through and are never stored.
                if (offset == 0) {
                    return listObservable.doOnNext(cache.createUpdater());
                }
                return listObservable;
            }
        };
    }

}
