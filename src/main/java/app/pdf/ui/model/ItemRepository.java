/*
 * Process-wide in-memory cache of the item list, kept in one CacheEntry and guarded by
 * synchronizing on that entry. The action from createUpdater stores a copy of freshly loaded
 * items, stamped with elapsed realtime and the account's user id and email. loadCache replays a
 * copy only when flag is 0, the entry holds items no older than 30 minutes, and the stored user id
 * and email still match the signed-in ones. search and filter return empty streams, and clear
 * wipes all four entry fields.
 */
package app.pdf.ui.model;

import android.os.SystemClock;
import android.text.TextUtils;

import app.cloud.client.feature.account.AccountManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ItemRepository implements PdfDataSource {
    public static ItemRepository instance;

    public static ItemRepository getInstance() {
        if (instance == null) {
            synchronized (ItemRepository.class) {
                if (instance == null) {
                    instance = new ItemRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Single entry shared by every call; all reads and writes lock on it.
     */
    public final CacheEntry cache = new CacheEntry();

    @Override
    public Observable<List<BaseItem>> loadCache(int flag) {
        synchronized (cache) {
            // With a nonzero flag the cache is skipped outright. Otherwise isValid runs first, and
            // when it fails it also drops the expired items before the account check is reached.
            if (flag == 0 && cache.isValid() && isCacheValid(cache)) {
                // A fresh copy is emitted so subscribers cannot alter the cached list.
                Observable<List<BaseItem>> listObservable = Observable.just(new ArrayList<>(cache.getItems()));
                return listObservable;
            }
        }
        // Emits nothing and just completes when the cache cannot be used.
        return Observable.empty();
    }

    @Override
    public Observable<List<BaseItem>> search(String query, int flag) {
        return Observable.empty();
    }

    @Override
    public Observable<List<BaseItem>> filter(Collection<BaseItem> items) {
        return Observable.empty();
    }

    @Override
    public void clear() {
        synchronized (cache) {
            cache.setItems(null);
            cache.setTimestamp(0);
            cache.setAccount(null);
            cache.setVersion(null);
        }
    }

    public Action1<List<BaseItem>> createUpdater() {
        return items -> {
            synchronized (cache) {
                // Elapsed realtime keeps running in sleep and ignores wall-clock changes, so the
                // 30-minute age check is not fooled by a clock reset.
                cache.setTimestamp(SystemClock.elapsedRealtime());
                cache.setItems(new ArrayList<>(items));
                cache.setAccount(AccountManager.getInstance().getUserId());
                cache.setVersion(AccountManager.getInstance().getEmail());
            }
        };
    }

    public final boolean isCacheValid(CacheEntry entry) {
        // TextUtils.equals treats two nulls as equal, so a null stored id matches a null current
        // id.
        return TextUtils.equals(entry.getAccount(), AccountManager.getInstance().getUserId()) &&
                TextUtils.equals(entry.getVersion(), AccountManager.getInstance().getEmail());
    }

    public static class CacheEntry {
        public List<BaseItem> items;
        public String account;
        public String version;

        public CacheEntry() {
        }

        public List<BaseItem> getItems() {
            return items;
        }

        public String getAccount() {
            return account;
        }

         public String getVersion() {
            return version;
        }

        public long timestamp;

        public boolean isValid() {
            // 1800000 ms is 30 minutes; the second check rejects a timestamp ahead of the current
            // clock.
            boolean valid = items != null && !items.isEmpty() &&
                    (SystemClock.elapsedRealtime() - timestamp) <= 1800000L &&
                    timestamp <= SystemClock.elapsedRealtime();
            if (!valid) {
                // isValid has a side effect: an invalid entry loses its items and timestamp, so
                // later reads see it empty.
                items = null;
                timestamp = 0;
            }
            return valid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setItems(List<BaseItem> items) {
            this.items = items;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
