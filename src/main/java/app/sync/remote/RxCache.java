/*
 * Keeps a local index of the safe-box folders and mirrors each server change into it. Each file
 * operation calls the SafeBoxManager file API on an io thread, updates the index in doOnNext when
 * the server reports success, and delivers the result on the main thread through ApiObserver.
 * request serves the cached children first and then calls fetchRemote when forced or expired;
 * fetchRemote sends the stored update key and rewrites the index only when the server returns a
 * different key. Subscriptions for deleteFiles, removeNodes and fetchRemote are held in one
 * CompositeSubscription and dropped by release.
 */
package app.sync.remote;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import app.backup.UserSession;
import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.download.db.FileDao;
import app.manager.GlobalManager;
import app.net.api.ApiObserver;
import app.net.api.ResultCallback;
import app.sync.cache.NodeTaskCache;
import cloud.cyvizo.api.SafeBoxManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RxCache extends NodeTaskCache {

    /**
     * Source of the file API and of the node-detail lookup used by every remote call here.
     */
    public final SafeBoxManager api;

    /**
     * Holds the subscriptions of deleteFiles, removeNodes and fetchRemote so release can
     * unsubscribe them together; fetchDetail and saveFile do not add theirs.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Maps a folder nid to the moment its last remote fetch started; a failed fetch removes the
     * entry again.
     */
    public Map<String, Long> lastFetchTimes = new HashMap<>();

    public RxCache(UserSession session, SafeBoxManager manager) {
        // The index is backed by its own FileDao, separate from the one the single-argument
        // constructor would use.
        super(session, new FileDao("nodo_caja_fuerte"));
        this.api = manager;
    }

    @Override
    public void fetchDetail(ResultCallback<NodeModel> callback, final NodeModel node, String accessToken) {
        // Creates the directory on the server; a reply with an nid and errno 0 is linked under
        // node as its parent and inserted into the index before the callback sees it.
        api.getFileApi().createDir(buildPath(node, accessToken), node.ownerQid)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<NodeModel>() {
                    @Override
                    public void call(NodeModel entry) {
                        if (entry.nid != null && entry.errno == 0) {
                            entry.pid = node.nid;
                            indexer.insertFile(getDatabase(), entry);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<>(callback));
    }

    @Override
    public void deleteFiles(ResultCallback<NetResponse> callback, final NodeModel node, final List<NodeModel> nodes) {
        // Null or empty input returns at once and the callback is never invoked.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        // With no parent node the owner is taken from the first node, assuming all nodes share one
        // owner.
        final String ownerQid = node == null ? nodes.get(0).ownerQid : node.ownerQid;

        Subscription subscription = api.getFileApi()
                .recycleFile(joinIds(nodes), ownerQid)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<NetResponse>() {
                    @Override
                    public void call(NetResponse resp) {
                        // Index rows are removed only after the server confirms the recycle, so a
                        // failed call leaves the cache unchanged.
                        if (resp.errorCode != 0) return;
                        SQLiteDatabase database = getDatabase();
                        for (NodeModel nd : nodes) {
                            getIndexer().deleteByNid(database, nd.nid);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<>(callback));
        subscriptions.add(subscription);
    }

    /**
     * Moves the nodes on the server to toDir's path; on errno 0 their rows are deleted from the
     * index, so they reappear only when the target folder is fetched.
     */
    @Override
    public void removeNodes(ResultCallback<NodeModel> callback, final List<NodeModel> nodes, NodeModel toDir) {
        Subscription subscription = api.getFileApi()
                .moveFile(joinIds(nodes), toDir.filePath)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<NodeModel>() {
                    @Override
                    public void call(NodeModel resp) {
                        if (resp.errno != 0) {
                            return;
                        }
                        SQLiteDatabase database = getDatabase();
                        for (NodeModel node : nodes) {
                            indexer.deleteByNid(database, node.nid);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(callback));
        subscriptions.add(subscription);
    }


    /**
     * Despite its name this renames node to saveToPath on the server, using the current user's qid
     * and extra from GlobalManager.
     */
    @Override
    public void saveFile(ResultCallback<NetResponse> callback, final NodeModel node, final String saveToPath) {
        String newName = saveToPath;
        // Directory names are sent with a trailing slash: a directory renamed to "docs" is sent as
        // "docs/", while a file name is sent unchanged.
        if (node.isDir() && !newName.endsWith("/")) {
            newName += '/';
        }
        SDKUser userSession = GlobalManager.getInstance().getCurrentUser();
        api.getFileApi()
                .renameFile(node.filePath, newName, node.ownerQid, userSession.qid, userSession.extra)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<NetResponse>() {
                    @Override
                    public void call(NetResponse resp) {
                        if (resp.errorCode == 0) {
                            // The index stores saveToPath as given, without the slash added for
                            // directories.
                            indexer.updateFileName(getDatabase(), node.nid, saveToPath);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<>(callback));
    }

    @Override
    public void fetchFileInfo(ResultCallback<NodeListResponse> callback, List<NodeModel> nodes) {
        api.getNodeDetails(callback, getToken(), getUserId(), nodes);
    }

    @Override
    public void release() {
        super.release();
        // clear unsubscribes every held subscription and leaves the composite usable for later
        // calls.
        subscriptions.clear();
    }

    /**
     * Emits the cached children once and completes; a closed database completes with no item, and
     * any exception goes to onError instead of onCompleted.
     */
    public final Observable<List<NodeModel>> loadLocalEntries(final NodeModel node) {
        // With no subscribeOn the query runs on the thread that subscribes.
        return Observable.create(new Action1<Emitter<List<NodeModel>>>() {
            @Override
            public void call(Emitter<List<NodeModel>> emitter) {
                boolean hasError = false;
                try {
                    SQLiteDatabase database = getDatabase();
                    String userId = getUserId();
                    if (database.isOpen()) {
                        List<NodeModel> result = indexer.queryChildren(database, userId, node);
                        emitter.onNext(result);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hasError = true;
                    emitter.onError(ex);
                }
                if (!hasError) {
                    emitter.onCompleted();
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public final void fetchRemote(final NodeListener nodeListener, final NodeModel node, String sortField, boolean sortAsc,
                             int pageNo, int pageSize) {
        final SQLiteDatabase database = getDatabase();
        SDKUser user = GlobalManager.getInstance().getCurrentUser();
        final String userId = getUserId();
        final String token = getToken();
        // The stored key goes to the server and is compared with the reply's key to decide whether
        // the cache changed.
        final String updateKey = indexer.getUpdateKey(database, userId, node.nid);
        // Stamped before the request starts, so a second call made before the reply sees the
        // folder as just fetched.
        lastFetchTimes.put(node.nid, System.currentTimeMillis());
        final ResultCallback<SyncResponse> callback = new ResultCallback<SyncResponse>() {
            @Override
            public void onSuccess(SyncResponse response) {
                // A null listener means the call only refreshes the cache, which the doOnNext
                // steps below already did.
                if (nodeListener == null) {
                    return;
                }
                List<NodeModel> fileList;
                // A changed key means the reply carries the new list; an unchanged key means the
                // reply's list is not used and the cached rows are read instead.
                if (!TextUtils.equals(updateKey, response.updateKey)) {
                    fileList = response.nodeList;
                } else {
                    fileList = indexer.queryChildren(database, userId, node);
                }
                for (NodeModel nodeModel : fileList) {
                    nodeModel.checked = true;
                }
                nodeListener.onNodesLoaded(fileList);
            }

            @Override
            public boolean onFailure(int errorCode, String errorMessage) {
                lastFetchTimes.remove(node.nid);
                // The failure counts as handled only if a listener exists and asks for a retry.
                return nodeListener != null && nodeListener.shouldRetry(errorCode, errorMessage);
            }
        };
        // The sort order is sent as 1 for ascending and 0 for descending.
        Subscription subscription = api.getFileApi().getNodeList(user.qid,
                userId, node.ownerQid, node.filePath, updateKey, sortField, true, sortAsc ? 1 : 0, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<SyncResponse>() {
                    @Override
                    public void call(SyncResponse nodeResponse) {
                        // On a successful reply, nodes without an owner get the session token as
                        // their ownerQid, and every node is marked checked.
                        if (nodeResponse.errorCode == 0 && nodeResponse.nodeList != null) {
                            for (NodeModel e : nodeResponse.nodeList) {
                                if (e.ownerQid == null) {
                                    e.ownerQid = token;
                                }
                                e.checked = true;
                            }
                        }
                    }
                })
                .map(new Func1<SyncResponse, SyncResponse>() {
                    // NodeModel.filter runs on the list before it is cached or shown, so dropped
                    // nodes reach neither.
                    public SyncResponse filterSysNodes(SyncResponse nodeResponse) {
                        if (nodeResponse != null && nodeResponse.nodeList != null) {
                            NodeModel.filter(nodeResponse.nodeList);
                        }
                        return nodeResponse;
                    }

                    @Override
                    public SyncResponse call(SyncResponse syncResponse) {
                        return filterSysNodes(syncResponse);
                    }
                })
                .doOnNext(new Action1<SyncResponse>() {
                    @Override
                    public void call(SyncResponse resp) {
                        // An unchanged key leaves the index and stored key untouched.
                        if (TextUtils.equals(updateKey, resp.updateKey)) {
                            return;
                        }
                        // Only the first page replaces the cached children
                        if (resp.nodeList != null && pageNo == 0) {
                            indexer.replaceChildren(database, userId, node.nid, resp.nodeList);
                            indexer.saveUpdateKey(database, userId, node.nid, resp.updateKey);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<>(callback));

        // onComplete is called as soon as the request is started, not when the reply arrives; the
        // list follows later through onNodesLoaded.
        if (nodeListener != null) {
            nodeListener.onComplete();
        }
        subscriptions.add(subscription);
    }

    /**
     * With a listener, cached rows are shown first, then the folder is fetched remotely if
     * forceRefresh is set or its cache expired, otherwise the cached rows are reported as loaded.
     * Without a listener only a remote fetch runs.
     */
    @Override
    public void request(final NodeListener nodeListener, final NodeModel node, final boolean forceRefresh,
                        final String sortField, final boolean sortAsc, final int pageNo, final int pageSize) {
        if (nodeListener != null) {
            Observable<List<NodeModel>> loader = loadLocalEntries(node);
            loader.observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<List<NodeModel>>() {
                        @Override
                        public void call(List<NodeModel> nodes) {
                            // Runs before onNext below, so the listener always sees the cached
                            // list as refreshed, even when it is empty, before the loaded or
                            // complete call.
                            nodeListener.onNodesRefreshed(nodes);
                        }
                    })
                    .subscribe(new Observer<List<NodeModel>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed local read falls back to the server with the same paging
                            // and sort.
                            fetchRemote(nodeListener, node, sortField, sortAsc, pageNo, pageSize);
                        }

                        @Override
                        public void onNext(List<NodeModel> nodes) {
                            if (forceRefresh || isExpired(node.nid)) {
                                // An empty cache gets onComplete before the fetch so the listener
                                // is not left waiting on nothing.
                                if (nodes.isEmpty()) {
                                    nodeListener.onComplete();
                                }
                                fetchRemote(nodeListener, node, sortField, sortAsc, pageNo, pageSize);
                            } else {
                                nodeListener.onNodesLoaded(nodes);
                            }
                        }
                    });
        } else {
            // Passing a null listener makes fetchRemote update only the index and stored key.
            fetchRemote(null, node, sortField, sortAsc, pageNo, pageSize);
        }
    }


}
