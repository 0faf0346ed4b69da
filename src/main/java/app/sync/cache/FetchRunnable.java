/*
 * Turns a node list response into the list the listener receives, and chooses between the local
 * index and the server list by comparing the update key captured before the request. It then posts
 * the result to the main thread through NotifyRunnable.
 */
package app.sync.cache;

import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.common.util.ThreadUtils2;
import app.download.db.FileDao;

import java.util.ArrayList;
import java.util.List;

// Reads cached children when the update key is unchanged, otherwise stores the received list
public class FetchRunnable implements Runnable {
    public final FetchCallback callback;
    public final SyncResponse response;

    public FetchRunnable(FetchCallback callback, SyncResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        List<NodeModel> nodes = null;
        FetchCallback fetch = callback;
        // A matching key means the server reported no change since the key was saved, so the
        // stored children are reused; without a listener nothing is read and nodes stays null.
        if (TextUtils.equals(fetch.cachedKey, response.updateKey)) {
            if (fetch.listener != null) {
                NodeTaskCache cache = fetch.cache;
                FileDao dao = cache.indexer;
                nodes = dao.queryChildren(fetch.database, fetch.userId, callback.node);
            }
        } else {
            nodes = response.nodeList;
            if (nodes == null) {
                // A missing list is treated as empty, so an empty folder still replaces its stored
                // children.
                nodes = new ArrayList<>();
            }
            NodeModel.filter(nodes);
            // Only page offset 0 rewrites the stored children and saves the new update key; later
            // pages reach the listener without being stored.
            if (callback.page == 0) {
                FetchCallback fetch2 = callback;
                fetch2.cache.indexer.replaceChildren(fetch2.database, fetch2.userId, fetch2.node.nid, nodes);
                FetchCallback fetch3 = callback;
                fetch3.cache.indexer.saveUpdateKey(fetch3.database, fetch3.userId, fetch3.node.nid, response.updateKey);
            }
        }
        if (callback.listener != null) {
            ThreadUtils2.runOnMain(new NotifyRunnable(this, nodes));
        }
    }
}
