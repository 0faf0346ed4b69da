/*
 * Keeps one process-wide cache of category node-list responses, fetches pages through CloudApi and
 * hands the results to a listener. Each request is identified by an MD5 key built from its query
 * parameters and the current account, and only responses for position 0 are stored. For a
 * non-fromStart load, a cached first page is shown at once, and its update key lets the server
 * answer without a list when nothing changed. Only the listener of the most recent request
 * receives results, and memory callbacks registered on App drop the whole cache.
 */
package com.qihoo.cloudisk.function.file.file_category;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.accountlib.util.Md5Util;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.api.CloudApi;
import com.qihoo.cloudisk.sdk.net.model.node.NodeListListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeListModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CategoryNodeCache implements ComponentCallbacks2 {

    /**
     * Maps request keys to the last stored first-page response; the synchronized wrapper
     * serialises every get, put, remove and clear.
     */
    private Map<String, NodeListModel> nodeListCache;

    private static CategoryNodeCache instance;

    /**
     * Key and listener of the latest request; notifyNodes and notifyError compare against it, so a
     * reply for a different key reaches nobody.
     */
    private Pair<String, NodeListListener> pendingRequest;

    private CategoryNodeCache() {
        nodeListCache = Collections.synchronizedMap(new ArrayMap<String, NodeListModel>());
        // Registers for trim and low-memory callbacks so the cache is dropped under memory
        // pressure.
        App.getInstance().registerComponentCallbacks(this);
    }

    public static CategoryNodeCache getInstance() {
        if (instance == null) {
            synchronized (CategoryNodeCache.class) {
                if (instance == null) {
                    instance = new CategoryNodeCache();
                }
            }
        }
        return instance;
    }

    public void load(NodeListListener callback, String category, boolean fromStart, int position, final int limit, boolean asc, String order) {
        // Passes a null sub-category, which string concatenation turns into the literal "null"
        // inside the cache key.
        loadWithUpdateKey(callback, category, null, fromStart, position, limit, asc, order);
    }

    public void loadWithUpdateKey(NodeListListener callback, String category, String subCategory, boolean fromStart, int position, final int limit, boolean asc, String order) {
        // Clears the listener before any cached or fresh data arrives, so earlier rows never mix
        // with this request's rows.
        callback.onClear();
        // The key covers every query parameter plus qid and eid, so a different limit, sort order
        // or account gets its own entry; position is part of the key, yet only position 0 is ever
        // stored.
        final String key = Md5Util.md5(category + subCategory + AccountManager.getInstance().getQid() + AccountManager.getInstance().getEid() + position + limit + order + asc);
        final NodeListModel cached = nodeListCache.get(key);

        // For a load that is not fromStart, a cached page is shown immediately via onNodesLoaded,
        // and the network reply follows later through onNodesAdded.
        if (!fromStart && cached != null) {
            callback.onNodesLoaded(cached.nodeList);
        }

        final int page = position;

        // The update key is sent only for position 0 when a cached copy exists; an empty string
        // asks the server for a full list.
        final String updateKey = page == 0 && cached != null ? cached.updateKey : "";

        // Replaces any earlier pending request, so only this callback is notified from now on.
        pendingRequest = Pair.create(key, callback);

        CloudApi.getInstance().getNodeListWithUpdateKey(new ResultCallback<NodeListModel>() {
            @Override
            public void onSuccess(NodeListModel result) {
                // Only position 0 with a real list is cached; later pages are passed through
                // without being stored.
                if (page == 0 && result.nodeList != null) {
                    nodeListCache.put(key, result);
                }

                if (result.nodeList != null) {
                    notifyNodes(key, result.nodeList);
                } else {
                    // A null list with an unchanged update key means the cached page is still
                    // current, so it is replayed; otherwise the stale entry is removed and an
                    // empty list is delivered.
                    if (cached != null && cached.nodeList != null && TextUtils.equals(result.updateKey, cached.updateKey)) {
                        notifyNodes(key, cached.nodeList);
                    } else {
                        nodeListCache.remove(key);
                        notifyNodes(key, new ArrayList<>(0));
                    }
                }
            }

            @Override
            public boolean onFailure(int code, String error) {
                notifyError(key, code, error);
                return true;
            }
        }, category, subCategory, updateKey, position, limit, asc, order);
    }

    public void clearCache() {
        nodeListCache.clear();
    }

    @Override
    public void onTrimMemory(int level) {
        // Clears at TRIM_MEMORY_RUNNING_MODERATE and at every higher level, for example
        // TRIM_MEMORY_UI_HIDDEN.
        if (level >= TRIM_MEMORY_RUNNING_MODERATE) {
            clearCache();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        clearCache();
    }

    private void notifyNodes(String key, List<NodeModel> data) {
        // Delivers only when the key matches the latest request; an older request with an
        // identical key still reaches the newer callback.
        if (pendingRequest != null && key.equals(pendingRequest.first)) {
            pendingRequest.second.onNodesAdded(data);
        }
    }

    private void notifyError(String key, int code, String msg) {
        if (pendingRequest != null && key.equals(pendingRequest.first)) {
            pendingRequest.second.onError(code, msg);
        }
    }
}
