package app.task.net;

/**
 * Transfer limits of one network state (NetworkMonitor.getState()): how many upload jobs run at
 * once, how many blocks each job sends in parallel, how often a block is retried, the request
 * timeout and the connection pool size.
 */
public abstract class BaseSpeedConfig {
    public abstract int getMaxJobs();

    public abstract int getBlocksPerJob();

    public abstract int getMaxRetryCount();

    public abstract int getTimeoutSeconds();

    public abstract int getMaxConnections();

    /** Called on each network change; the limits hold no state of their own. */
    public void reset() {
    }
}
