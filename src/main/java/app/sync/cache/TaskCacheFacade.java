/*
 * Wraps one NodeTaskCache, or the subclass chosen by a factory method, and forwards calls to it
 * unchanged; request alone goes through the cache's proxy. Lifecycle state lives in the wrapped
 * cache, so destroying or releasing the facade acts on that cache.
 */
package app.sync.cache;

import app.async2.Lifecycle;
import app.backup.UserSession;
import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.net.api.ResultCallback;
import app.sync.remote.RxCache;
import cloud.cyvizo.api.SafeBoxManager;

import java.util.List;

public class TaskCacheFacade implements CacheLoader, Lifecycle {

    public final NodeTaskCache cache;

    public TaskCacheFacade(NodeTaskCache cache) {
        this.cache = cache;
    }

    /**
     * Plain NodeTaskCache, backed by a FileDao named "node".
     */
    public static TaskCacheFacade forCache(UserSession userSession) {
        return new TaskCacheFacade(new NodeTaskCache(userSession));
    }

    /**
     * RxCache built from the session and the SafeBoxManager instance, used as a NodeTaskCache.
     */
    public static TaskCacheFacade forDisk(UserSession userSession) {
        return new TaskCacheFacade(new RxCache(userSession, SafeBoxManager.getInstance()));
    }

    /**
     * LocalCache built from the session, used as a NodeTaskCache.
     */
    public static TaskCacheFacade forMemory(UserSession userSession) {
        return new TaskCacheFacade(new LocalCache(userSession));
    }

    public void fetchDetail(ResultCallback<NodeModel> callback, NodeModel node, String detail) {
        cache.fetchDetail(callback, node, detail);
    }

    public void deleteFiles(ResultCallback<NetResponse> callback, NodeModel parent, List<NodeModel> nodes) {
        cache.deleteFiles(callback, parent, nodes);
    }

    public void fetchFileInfo(ResultCallback<NodeListResponse> callback, List<NodeModel> nodes) {
        cache.fetchFileInfo(callback, nodes);
    }

    public List<NodeModel> listWithParent(NodeModel node) {
        return cache.listWithParent(node);
    }

    @Override
    public void release() {
        // Releasing nulls the wrapped cache's session context, after which its database calls
        // fail.
        cache.release();
    }

    @Override
    public void markDestroyed() {
        cache.markDestroyed();
    }

    public void removeNodes(ResultCallback<NodeModel> callback, List<NodeModel> nodes, NodeModel target) {
        cache.removeNodes(callback, nodes, target);
    }

    public void saveFile(ResultCallback<NetResponse> callback, NodeModel node, String name) {
        cache.saveFile(callback, node, name);
    }

    @Override
    public boolean isDestroyed() {
        return cache.isDestroyed();
    }

    @Override
    public void request(NodeListener listener, NodeModel parent, boolean forceRefresh, String sortField, boolean hasNewer, int pageOffset, int pageSize) {
        // Unlike the other methods, this one calls request on the object from getProxy() rather
        // than on the cache itself.
        cache.getProxy().request(listener, parent, forceRefresh, sortField, hasNewer, pageOffset, pageSize);
    }
}
