/*
 * Lists a folder's children for the share listing, serving rows from the local index first and
 * then fetching from the server only what changed since the stored update key. loadWithCallback
 * reads that key and sends it with the request; LoadCallback hands the answer to a background
 * CacheResultTask, which either rereads the index (key unchanged) or replaces the folder's rows
 * and stores the new key. CallbackNotifier then delivers the list on the main thread. The root
 * path is mapped to NodeModel.NULL_NODE before any of this runs.
 */
package app.sync.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.backup.UserSession;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.common.util.ThreadUtils2;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalCache extends NodeTaskCache {

    public LocalCache(UserSession session) {
        super(session);
    }

    /**
     * Passes straight through to the inherited detail lookup with no added behaviour.
     */
    @Override
    public void fetchDetail(ResultCallback<NodeModel> callback, NodeModel node, String ownerQid) {
        super.fetchDetail(callback, node, ownerQid);
    }

    /**
     * Carries everything one folder request needs after the response returns: the update key read
     * before the call, the database and user id used for it, the folder node and the optional
     * listener.
     */
    private class LoadCallback implements ResultCallback<SyncResponse> {

        final NodeModel node;

        final SQLiteDatabase database;

        final NodeListener listener;

        final String updateKey;

        final String userId;

        public LoadCallback(String updateKey, NodeListener nodeListener, SQLiteDatabase database, NodeModel node,
                String userId) {
            this.updateKey = updateKey;
            this.listener = nodeListener;
            this.database = database;
            this.node = node;
            this.userId = userId;
        }

        @Override
        public boolean onFailure(int code, String err) {
            // Clearing the folder's request time lets the next call treat it as due for a fetch
            // again instead of waiting out the interval.
            LocalCache.this.lastRequestTimes.remove(this.node.nid);
            if (this.listener != null) {
                this.listener.shouldRetry(code, err);
            }
            return true;
        }

        @Override
        public void onSuccess(final SyncResponse syncResponse) {
            // The index read or write is done off the calling thread; only the listener call is
            // posted back to the main thread.
            ThreadUtils2.runInBackground(new CacheResultTask(this, syncResponse));
        }

        private class CacheResultTask implements Runnable {

            private final LoadCallback loadCallback;

            private final SyncResponse response;

            public void run() {
                List<NodeModel> nodes;
                // Equal keys mean the server reports no change since the cached copy, so the
                // stored rows are reused and nothing is written.
                if (TextUtils.equals(this.loadCallback.updateKey,
                        this.response.updateKey)) {
                    // With no listener the list has no reader, so the database query is skipped
                    // and nodes stays null.
                    nodes = this.loadCallback.listener != null
                            ? LocalCache.this.indexer.queryChildren(
                            this.loadCallback.database, LocalCache.this.getUserId(),
                            this.loadCallback.node)
                            : null;
                } else {
                    // A missing list is treated as an empty folder, so replaceChildren below
                    // clears the cached rows rather than keeping stale ones.
                    nodes = this.response.nodeList != null ? this.response.nodeList
                            : new ArrayList<>();
                    NodeModel.filter(nodes);
                    LocalCache.this.indexer.replaceChildren(
                            this.loadCallback.database, this.loadCallback.userId,
                            this.loadCallback.node.nid, nodes);
                    // The key is saved after the rows so the stored key never describes children
                    // that have not been written yet.
                    LocalCache.this.indexer.saveUpdateKey(this.loadCallback.database,
                            this.loadCallback.userId, this.loadCallback.node.nid,
                            this.response.updateKey);
                }
                // The null-listener case ends here with the cache updated and no callback.
                if (this.loadCallback.listener != null) {
                    ThreadUtils2.runOnMainThread(new CallbackNotifier(this, nodes));
                }
            }

            private CacheResultTask(LoadCallback loadCallback, SyncResponse syncResponse) {
                this.loadCallback = loadCallback;
                this.response = syncResponse;
            }

            private class CallbackNotifier implements Runnable {

                private final CacheResultTask cacheResultTask;

                private final List<NodeModel> nodes;

                public void run() {
                    this.cacheResultTask.loadCallback.listener.onNodesLoaded(
                            this.nodes);
                }

                private CallbackNotifier(CacheResultTask cacheResultTask,
                        List<NodeModel> list) {
                    this.cacheResultTask = cacheResultTask;
                    this.nodes = list;
                }
            }
        }

    }

    /**
     * Always goes to the network, sending the folder's stored update key so the server can reply
     * with an unchanged key instead of a new list.
     */
    public final void loadWithCallback(final NodeListener nodeListener,
            final NodeModel node, String sortFld, boolean sortReverse) {
        SQLiteDatabase database = getDatabase();
        String userId = getUserId();
        String updKey = this.indexer.getUpdateKey(database, userId, node.nid);
        FileApiClient.getInstance().getShareNodeList(
                new LoadCallback(updKey, nodeListener, database, node, userId),
                node.filePath, updKey, sortFld, sortReverse);
    }

    /**
     * When nodeListener is null only a network refresh of the cache runs. Otherwise cached
     * children are shown first through onNodesRefreshed, then a network load follows when
     * fromCacheOnly is true or the folder's cache has expired.
     */
    public void notifyCachedEntries(NodeListener nodeListener, final NodeModel parent,
            boolean fromCacheOnly, String field, boolean reverse) {
        if (nodeListener == null) {
            loadWithCallback(nodeListener, parent, field, reverse);
        } else {
            SQLiteDatabase database = getDatabase();
            final List<NodeModel> cachedChildren = this.indexer.queryChildren(
                    database, getUserId(), parent);
            if (!cachedChildren.isEmpty()) {
                final NodeListener refreshedListener = nodeListener;
                ThreadUtils2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshedListener.onNodesRefreshed(cachedChildren);
                    }
                });
            }
            // An empty cache gets onComplete before the network load so the listener can close its
            // loading state; the list itself arrives later through LoadCallback.
            if (fromCacheOnly || isExpired(parent.nid)) {
                if (cachedChildren.isEmpty()) {
                    final NodeListener completeListener = nodeListener;
                    ThreadUtils2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            completeListener.onComplete();
                        }
                    });
                }
                loadWithCallback(nodeListener, parent, field, reverse);
                return;
            }
            // Reached only for a fresh, unexpired cache; an empty result is reported as loaded so
            // the listener still receives one answer.
            if (cachedChildren.isEmpty()) {
                final NodeListener loadedListener = nodeListener;
                ThreadUtils2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadedListener.onNodesLoaded(cachedChildren);
                    }
                });
            }
        }
    }

    @Override
    public void request(NodeListener nodeListener, NodeModel nodeModel, boolean localOnly,
            String sortField, boolean sortReverse, int pageNo, int pageSize) {
        // The root path is listed through the null node
        if (File.separator.equals(nodeModel.filePath)) {
            notifyCachedEntries(nodeListener, NodeModel.NULL_NODE, localOnly, sortField, sortReverse);
        } else {
            super.request(nodeListener, nodeModel, localOnly, sortField, sortReverse, pageNo, pageSize);
        }
    }


}
