package app.sync.cache;

import java.util.List;

// Hands the fetched nodes to the listener of the request
public class NotifyRunnable implements Runnable {
    public final FetchRunnable fetchRunnable;
    public final List nodes;

    public NotifyRunnable(FetchRunnable fetchRunnable, List nodes) {
        this.fetchRunnable = fetchRunnable;
        this.nodes = nodes;
    }

    /**
     * FetchRunnable posts this only when the listener is non-null.
     */
    @Override
    public void run() {
        fetchRunnable.callback.listener.onNodesLoaded(nodes);
    }
}
