/*
 * Answers whether a local file was already uploaded by matching its size and name against an
 * in-memory index of one account's uploaded items. The index is built lazily on the first query
 * after the sync session reports finished, reading the database page by page. It is discarded
 * whenever a query finds the session unfinished, so the next query after syncing rebuilds it.
 * Until the session finishes, every query answers false.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.dedup;

import cloud.galrotro.sync.UploadedDbHandler;
import cloud.galrotro.sync.UploadedSyncStatus;
import cloud.galrotro.sync.model.CloudAccount;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CachedUploadChecker implements UploadedChecker {
    private UploadedSyncStatus session;
    private CloudAccount scope;
    
    /** Maps a file size to the names of uploaded files of that size. */
    private Map<Long, Set<String>> sizeIndex;

    public CachedUploadChecker(CloudAccount scope, UploadedSyncStatus session) {
        this.scope = scope;
        this.session = session;
    }
    
    private void loadAllItems(UploadedDbHandler dbHandler) {
        try {
            Collection<? extends UploadedItem> items = null;
            int pageIndex = 0;
            int pageSize = 200;
            // Pages are requested from index 0 with 200 items each, and the loop stops at the
            // first null or empty page.
            while ((items = dbHandler.queryPage(scope, pageIndex++, pageSize)) != null
                    && items.size() != 0) {
                for (UploadedItem item : items) {
                    indexItem(item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error the partial index is emptied but left non-null, so later queries
            // answer false without reloading until the session is next seen unfinished.
            if (sizeIndex != null)
                sizeIndex.clear();
        }
    }
    
    private void indexItem(UploadedItem item) {
        Set<String> s = sizeIndex.get(item.getSize());
        if (s == null) {
            // The first name for a size is stored as a singleton set, which the branch below swaps
            // for a HashSet when a second name arrives.
            s = Collections.singleton(item.getName());
            sizeIndex.put(item.getSize(), s);
        } else {
            // A singleton set is immutable, so replace it with a HashSet before adding
            if (!(s instanceof HashSet)) {
                Set<String> set = new HashSet<>(s);
                set.add(item.getName());
                sizeIndex.put(item.getSize(), set);
            } else {
                s.add(item.getName());
            }
        }
    }
    
    /**
     * Returns false while unsynced and drops any cached names, so the index is built again from
     * the database once the session is synced.
     */
    private boolean ensureLoaded() {
        if (!session.isFinished()) {
            if (sizeIndex != null)
                sizeIndex = null;
            return false;
        }
        if (sizeIndex == null) {
            sizeIndex = new HashMap<>();
            loadAllItems(session.getDbHandler());
        }
        return true;
    }
    
    @Override
    public boolean isUploaded(LocalFile localFile) {
        if (!ensureLoaded()) {
            return false;
        }
        // An empty index, for example after a failed load, means nothing counts as uploaded.
        if (sizeIndex == null || sizeIndex.size() == 0) {
            return false;
        }
        if (!sizeIndex.containsKey(localFile.getSize())) {
            return false;
        }
        
        // A match needs both size and name to agree, so a file with the same name but a different
        // size is not treated as uploaded.
        return sizeIndex.get(localFile.getSize()).contains(localFile.getName());
    }

    @Override
    public boolean isEnabled() {
        // This is the same condition ensureLoaded requires before it builds the index.
        return session.isFinished();
    }

}
