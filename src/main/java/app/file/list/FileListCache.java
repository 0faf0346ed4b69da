/*
 * Serves category file lists with a show-cached-then-refresh cache: a cached first page can be
 * shown at once, and the server is queried on every call anyway. Entries are keyed by an MD5 of
 * every query parameter plus the account's email and user id, and only pages at offset 0 are
 * stored. Results and errors reach a listener only while its key is the one held in
 * pendingRequest, so responses to older requests are dropped. The instance registers for memory
 * callbacks and empties its map on low memory or on trim levels from running-moderate up.
 */
package app.file.list;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import app.cloud.client.feature.account.AccountManager;
import d.e.util.HashUtils;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;

import com.qihoo.cloudisk.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileListCache implements ComponentCallbacks2 {

    public static FileListCache instance;
    public Pair<String, NodeListener> pendingRequest;
    /**
     * Wrapped by synchronizedMap so each single get, put, remove or clear is atomic.
     */
    public Map<String,SyncResponse> cacheMap = Collections.synchronizedMap(new ArrayMap<String,SyncResponse>());

    public FileListCache() {
        // Registration lets onLowMemory and onTrimMemory reach the shared instance.
        App.getInstance().registerComponentCallbacks(this);
    }

    public static FileListCache getInstance() {
        // The check is repeated inside the class lock so that two threads racing on the first call
        // do not both construct an instance.
        if (instance == null) {
            synchronized (FileListCache.class) {
                if (instance == null) {
                    instance = new FileListCache();
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        this.cacheMap.clear();
    }

    public void loadFileList(final NodeListener listener, String category, String subType, boolean forceRefresh,
                                      final int offset, final int limit, boolean isForward, String sortField) {
        listener.onComplete();
        // For loadFirstPage the subType is null, which string concatenation turns into the text
        // "null" inside the hashed key.
        final String key = HashUtils.md5(category + subType + AccountManager.getInstance().getEmail() +
                AccountManager.getInstance().getUserId() + offset + limit +
                sortField + isForward);
        final SyncResponse cached = cacheMap.get(key);
        // When forceRefresh is false, cached nodes are shown immediately; the network request
        // below still runs either way.
        if (!forceRefresh && cached != null) {
            listener.onNodesRefreshed(cached.nodeList);
        }
        // Only first-page requests send the cached updateKey. onSuccess reuses the cached nodes
        // when the reply carries no list but the same updateKey. Other pages send an empty key.
        String updateKey = offset == 0 && cached != null ? cached.updateKey : "";
        // Overwriting this makes results of any earlier in-flight request fail the key check in
        // deliverItems and deliverError.
        pendingRequest = Pair.create(key, listener);
        FileApiClient.getInstance().getNodeListByCategory(new ResultCallback<SyncResponse>() {
            @Override
            public void onSuccess(SyncResponse response) {
                // Only offset-0 pages that carry a list are cached, so later pages never overwrite
                // an entry.
                if (offset == 0 && response.nodeList != null) {
                    cacheMap.put(key, response);
                }
                List<NodeModel> items = response.nodeList;
                if (items != null) {
                    deliverItems(key, items);
                } else if (cached != null && cached.nodeList != null &&
                        TextUtils.equals(response.updateKey, cached.updateKey)) {
                    deliverItems(key, cached.nodeList);
                } else {
                    // A reply with no list and a changed updateKey, or with nothing cached, drops
                    // the entry and delivers an empty list.
                    cacheMap.remove(key);
                    deliverItems(key, new ArrayList<>(0));
                }
            }

            @Override
            public boolean onFailure(int errorCode, String errorMessage) {
                deliverError(key, errorCode, errorMessage);
                return true;
            }
        }, category, subType, updateKey, offset, limit, isForward, sortField);
    }

    public void loadFirstPage(NodeListener listener, String category, boolean forceRefresh,
                              int offset, int limit, boolean isForward, String sortField) {
        // Forwards every argument unchanged, offset included, with subType set to null.
        loadFileList(listener, category, null, forceRefresh, offset, limit, isForward, sortField);
    }

    public final void deliverError(String key, int errorCode, String errorMessage) {
        // The key comparison stops a slower, superseded request from reporting to the newer
        // listener.
        if (pendingRequest != null && key.equals(pendingRequest.first)) {
            pendingRequest.second.shouldRetry(errorCode, errorMessage);
        }
    }

    /**
     * Push items to the listener
     */
    public final void deliverItems(String key, List<NodeModel> items) {
        if (pendingRequest != null && key.equals(pendingRequest.first)) {
            pendingRequest.second.onNodesLoaded(items);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        clearCache();
    }

    @Override
    public void onTrimMemory(int level) {
        // Running-moderate and every higher level (running-low, critical, UI-hidden, background,
        // moderate, complete) empty the cache.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            clearCache();
        }
    }
}
