/*
 * Keeps a per-user SQLite index of folder children in step with the cloud file API. request serves
 * cached children first. When the fetch is forced or the folder was not fetched in the last five
 * seconds, it calls requestNode, whose FetchCallback and FetchRunnable store page 0 and notify the
 * listener. The create, delete, move and rename methods call the API and, on success, apply the
 * change to the local index through FileDao. Database and user lookups go through context, which
 * release clears.
 */
package app.sync.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.async2.AsyncProxy;
import app.backup.UserSession;
import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.ThreadUtils2;
import app.download.db.FileDao;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeTaskCache extends AsyncProxy<CacheLoader> implements CacheLoader {

    /**
     * Cleared by release; getUserId and getToken then return empty strings, and getDatabase fails.
     */
    public UserSession context;
    public final FileDao indexer;
    /**
     * Maps a folder nid to the time in milliseconds of its last requestNode call; read by
     * isExpired and cleared per folder by FetchCallback on failure.
     */
    public Map<String, Long> lastRequestTimes = new HashMap<>();

    public NodeTaskCache(UserSession session) {
        this(session, new FileDao("node"));
    }

    public NodeTaskCache(UserSession session, FileDao dao) {
        this.context = session;
        this.indexer = dao;
    }

    @Override
    public Class<CacheLoader> getInterfaceClass() {
        return CacheLoader.class;
    }

    public final void requestNode(NodeListener listener, NodeModel parent, String sortField, boolean hasNewer, int pageOffset, int pageSize) {
        SQLiteDatabase db = getDatabase();
        String userId = getUserId();
        // The stored update key goes to the server and also into FetchCallback, where
        // FetchRunnable compares it with the key in the response.
        String key = indexer.getUpdateKey(db, userId, parent.nid);
        // Recorded before the call, so isExpired holds off repeat requests while this one is in
        // flight.
        lastRequestTimes.put(parent.nid, System.currentTimeMillis());
        FileApiClient.getInstance().getNodeList(
            new FetchCallback(this, key, listener, db, parent, pageOffset, userId),
            parent.ownerQid, parent.filePath, key, sortField, hasNewer, pageOffset, pageSize);
    }

    /**
     * Calls createDir with the path buildPath makes from parent and filter. On success the
     * returned node gets the parent's nid as pid and is inserted into the index before the
     * callback sees it.
     */
    public void fetchDetail(ResultCallback<NodeModel> callback, NodeModel parent, String filter) {
        FileApiClient.getInstance().createDir(new ResultCallback<NodeModel>() {
            @Override
            public void onSuccess(NodeModel node) {
                node.pid = parent.nid;
                indexer.insertFile(getDatabase(), node);
                if (callback != null) {
                    callback.onSuccess(node);
                }
            }

            @Override
            public boolean onFailure(int code, String msg) {
                if (callback != null) {
                    return callback.onFailure(code, msg);
                }
                return true;
            }
        }, buildPath(parent, filter), parent.ownerQid);
    }

    /**
     * Appends filter and a trailing separator to the parent path; on Android, where File.separator
     * is "/", "/docs/" and "new" give "/docs/new/".
     */
    public String buildPath(NodeModel parent, String filter) {
        return parent.filePath + filter + File.separator;
    }

    /**
     * Returns without any callback when nodes is null or empty, which also keeps joinIds from
     * running on an empty list.
     */
    public void deleteFiles(ResultCallback<NetResponse> callback, NodeModel parent, List<NodeModel> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        String ownerQid = parent == null ? nodes.get(0).ownerQid : parent.ownerQid;
        FileApiClient.getInstance().recycleFiles(new ResultCallback<NetResponse>() {
            @Override
            public boolean onFailure(int code, String msg) {
                if (callback != null) {
                    return callback.onFailure(code, msg);
                }
                return true;
            }

            @Override
            public void onSuccess(final NetResponse response) {
                final List<NodeModel> dataList = nodes;
                final NodeModel parentNode = parent;
                ThreadUtils2.runThenNotify(new Runnable() {
                    @Override
                    public void run() {
                        // In the first runnable given to runThenNotify, each recycled node is
                        // removed from the index by nid; the caller's onSuccess is in the second
                        // runnable.
                        SQLiteDatabase db = getDatabase();
                        for (NodeModel node : dataList) {
                            indexer.deleteByNid(db, node.nid);
                        }
                        if (parentNode != null) {
                            File.separator.equals(parentNode.filePath);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        }, joinIds(nodes), ownerQid);
    }

    /**
     * Joins each node's filePath with "|" and deletes the trailing bar, so "/a" and "/b/" give
     * "/a|/b/". On an empty list, delete gets a start of -1 and throws
     * StringIndexOutOfBoundsException.
     */
    public String joinIds(List<NodeModel> nodes) {
        StringBuilder sb = new StringBuilder();
        for (NodeModel node : nodes) {
            sb.append(node.filePath);
            sb.append("|");
        }
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    public void fetchFileInfo(ResultCallback<NodeListResponse> callback, List<NodeModel> nodes) {
        FileApiClient.getInstance().getAllNodesOf(callback, getToken(), getUserId(), nodes);
    }

    /**
     * Any exception, such as a null context after release, gives an empty string, and so does a
     * null eid.
     */
    public String getUserId() {
        try {
            return context.user.eid == null ? "" : context.user.eid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Ancestors come from the index and ROOT_NODE is inserted at index 0, so the list returned by
     * the DAO must allow adding.
     */
    public List<NodeModel> listWithParent(NodeModel node) {
        List<NodeModel> parents = indexer.queryAncestors(getDatabase(), getUserId(), node.nid);
        parents.add(0, NodeModel.ROOT_NODE);
        return parents;
    }

    public String getToken() {
        try {
            return context.user.token == null ? "" : context.user.token;
        } catch (Exception e) {
            return "";
        }
    }

    public SQLiteDatabase getDatabase() {
        return context.dbHelper.getWritableDatabase();
    }

    @Override
    public void release() {
        super.release();
        this.context = null;
    }

    /**
     * Calls moveFile with the joined paths and the target folder's path. On success the moved
     * nodes are deleted from the index, not re-inserted under the target, and data.get(0) needs at
     * least one node.
     */
    public void removeNodes(ResultCallback<NodeModel> callback, List<NodeModel> nodes, NodeModel targetFolder) {
        FileApiClient.getInstance().moveFile(new ResultCallback<NodeModel>() {
            @Override
            public boolean onFailure(int errNum, String msg) {
                if (callback != null) {
                    return callback.onFailure(errNum, msg);
                }
                return true;
            }

            @Override
            public void onSuccess(final NodeModel node) {
                final List<NodeModel> data = nodes;
                ThreadUtils2.runThenNotify(new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db = getDatabase();
                        for (NodeModel model : data) {
                            indexer.deleteByNid(db, model.nid);
                        }
                        NodeModel first = data.get(0);
                        if (!NodeModel.ROOT_NODE.nid.equals(first.pid)) {
                            NodeModel.NULL_NODE.nid.equals(first.pid);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(node);
                        }
                    }
                });
            }
        }, joinIds(nodes), targetFolder.filePath);
    }

    public FileDao getIndexer() {
        return indexer;
    }

    /**
     * Directories get a trailing separator on the name sent to renameFile, and the owner qid is
     * sent only for shared nodes, otherwise an empty string.
     */
    public void saveFile(final ResultCallback<NetResponse> callback, final NodeModel node, String newName) {
        String pathName = newName;
        if (node.isDir() && !newName.endsWith(File.separator)) {
            pathName = newName + File.separator;
        }
        FileApiClient.getInstance().renameFile(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                // The index stores newName cut at its last slash, so "docs/" becomes "docs", while
                // a name with no slash is kept whole; this runs on whatever thread delivers
                // onSuccess.
                int index = newName.lastIndexOf("/");
                String path = index != -1 ? newName.substring(0, index) : newName;
                SQLiteDatabase db = getDatabase();
                indexer.updateFileName(db, node.nid, path);
                if (!NodeModel.ROOT_NODE.nid.equals(node.pid)) {
                    NodeModel.NULL_NODE.nid.equals(node.pid);
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public boolean onFailure(int code, String msg) {
                if (callback != null) {
                    return callback.onFailure(code, msg);
                }
                return true;
            }
        }, node.filePath, pathName, node.isShare() ? node.ownerQid : "");
    }

    /**
     * True when the folder was never requested or its entry was removed, when nid is empty, or
     * after more than 5000 ms. A request at t=1000 leaves the folder fresh at t=4000 and expired
     * at t=6001.
     */
    public boolean isExpired(String nid) {
        Long lastTime = lastRequestTimes.get(nid);
        return lastTime == null || TextUtils.isEmpty(nid) || System.currentTimeMillis() - lastTime > 5000L;
    }

    @Override
    public void request(final NodeListener listener, final NodeModel parent, boolean forceRefresh, String sortField, boolean hasNewer, int pageOffset, int pageSize) {
        // Without a listener only the network fetch runs, and FetchRunnable still stores page 0.
        if (listener == null) {
            requestNode(null, parent, sortField, hasNewer, pageOffset, pageSize);
            return;
        }

        SQLiteDatabase db = getDatabase();
        // Cached children are read on the calling thread and, if there are any, posted to
        // onNodesRefreshed on the main thread before any network work.
        final List<NodeModel> nodes = indexer.queryChildren(db, getUserId(), parent);

        if (!nodes.isEmpty()) {
            ThreadUtils2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onNodesRefreshed(nodes);
                }
            });
        }

        if (forceRefresh || isExpired(parent.nid)) {
            // With an empty cache the listener gets onComplete first; the requestNode result later
            // arrives through onNodesLoaded.
            if (nodes.isEmpty()) {
                ThreadUtils2.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
            requestNode(listener, parent, sortField, hasNewer, pageOffset, pageSize);
            return;
        }

        // A fresh folder with no cached children gets onNodesLoaded with the empty list and no
        // fetch; a fresh folder that has children only gets the earlier onNodesRefreshed.
        if (nodes.isEmpty()) {
            ThreadUtils2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onNodesLoaded(nodes);
                }
            });
        }
    }
}
