/*
 * Declares the single paged child-listing request that NodeTaskCache implements and
 * TaskCacheFacade forwards through a proxy.
 */
package app.sync.cache;

import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public interface CacheLoader {

    void request(NodeListener listener, NodeModel parent, boolean forceRefresh, String sortField, boolean hasNewer, int pageOffset, int pageSize);
}
