/*
 * Holds one process-wide cache of the last recent-item list loaded at access level 0, and every
 * read and write of the entry synchronizes on it. cacheSaver fills the entry and stamps it with
 * the current account's eid and qid. loadItems serves a copy only while the entry is fresh and
 * that account is still current. A miss returns an empty Observable, so a concat falls through to
 * the next source.
 */
package com.qihoo.cloudisk.function.recent.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.cloudisk.function.account.AccountManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class RecentCache implements RecentSource {

    private static RecentCache instance;

    private final CacheEntry entry = new CacheEntry();

    private RecentCache() {
    }

    /**
     * Double-checked locking creates the instance once, on the first call.
     */
    public static RecentCache getInstance() {
        if (instance == null) {
            synchronized (RecentCache.class) {
                if (instance == null) {
                    instance = new RecentCache();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<List<RecentItem>> loadItems(int accessLevel) {
        synchronized (entry) {
            // 只有 accessLevel 为 0 时使用缓存
            if (accessLevel == 0 && entry.isFresh() && isSameAccount(entry)) {
                // A copy is emitted, so later changes to the returned list do not touch the cached
                // one.
                return Observable.just(new ArrayList<>(entry.getItems()));
            }
            return Observable.empty();
        }
    }

    @Override
    public Observable<List<RecentItem>> removeItems(Collection<RecentItem> items) {
        // The cache serves neither removals nor node lists; both complete at once without
        // emitting.
        return Observable.empty();
    }

    @Override
    public Observable<List<RecentItem>> loadNodeItems(String parentNid, int accessLevel) {
        return Observable.empty();
    }

    @Override
    public void clear() {
        synchronized (entry) {
            // Resets every field, so loadItems misses until cacheSaver stores a new list.
            entry.setItems(null);
            entry.setTimestamp(0);
            entry.setUserId(null);
            entry.setToken(null);
        }
    }

    private boolean isSameAccount(CacheEntry cached) {
        return TextUtils.equals(cached.getUserId(), AccountManager.getInstance().getEid()) &&
                TextUtils.equals(cached.getToken(), AccountManager.getInstance().getQid());
    }

    public Action1<List<RecentItem>> cacheSaver() {
        return new Action1<List<RecentItem>>() {
            @Override
            public void call(List<RecentItem> items) {
                synchronized (entry) {
                    entry.setTimestamp(SystemClock.elapsedRealtime());
                    // Stores a copy, so the caller can keep changing its own list.
                    entry.setItems(new ArrayList<>(items));
                    entry.setUserId(AccountManager.getInstance().getEid());
                    entry.setToken(AccountManager.getInstance().getQid());
                }
            }
        };
    }

    private static class CacheEntry {

        private long timestamp;

        private List<RecentItem> items;

        private String userId;

        private String token;

        public CacheEntry() {
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public List<RecentItem> getItems() {
            return items;
        }

        public void setItems(List<RecentItem> items) {
            this.items = items;
        }

        public boolean isFresh() {
            // 缓存有效期 30 分钟
            boolean fresh = items != null && !items.isEmpty() &&
                    SystemClock.elapsedRealtime() - timestamp <= 1800000L &&
                    timestamp <= SystemClock.elapsedRealtime();
            // A false result also drops the items and the timestamp, so this check evicts as well;
            // loadItems calls it under the entry lock. An empty list never counts as fresh, and
            // neither does a timestamp ahead of the clock.
            if (!fresh) {
                items = null;
                timestamp = 0;
            }
            return fresh;
        }
    }
}
