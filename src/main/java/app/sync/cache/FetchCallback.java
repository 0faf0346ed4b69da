/*
 * Receives the result of one getNodeList call and carries that request's context (cache, update
 * key sent, listener, database, parent node, page offset and user id) on to FetchRunnable.
 */
package app.sync.cache;

import android.database.sqlite.SQLiteDatabase;

import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.common.util.ThreadUtils2;
import app.net.api.ResultCallback;

/**
 * Handles the node list response requested by NodeTaskCache.requestNode
 */
public class FetchCallback implements ResultCallback<SyncResponse> {

    public FetchCallback(NodeTaskCache cache, String cachedKey, NodeListener listener, SQLiteDatabase database, NodeModel node, int page, String userId) {
        this.cache = cache;
        this.cachedKey = cachedKey;
        this.listener = listener;
        this.database = database;
        this.node = node;
        this.page = page;
        this.userId = userId;
    }

    public final NodeTaskCache cache;
    public final String cachedKey;
    public final NodeListener listener;
    public final SQLiteDatabase database;
    public final NodeModel node;
    public final int page;
    public final String userId;

    @Override
    public boolean onFailure(int errNum, String msg) {
        // Dropping the timestamp makes isExpired true again for this folder, so a failed fetch
        // does not hold off the next request for five seconds.
        cache.lastRequestTimes.remove(node.nid);
        // Returns the listener's shouldRetry answer, or true when the request was made without a
        // listener.
        if (listener != null) {
            return listener.shouldRetry(errNum, msg);
        }
        return true;
    }

    @Override
    public void onSuccess(SyncResponse response) {
        // The database reads and writes in FetchRunnable run through ThreadUtils2.runInBackground
        // instead of on the calling thread.
        ThreadUtils2.runInBackground(new FetchRunnable(this, response));
    }
}
