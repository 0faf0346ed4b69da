package app.task.net;

/**
 * Fixed tuning values, returned regardless of network or device state.
 */
public class DefaultConfig extends BaseSpeedConfig {
    
    @Override
    public int getThreadCount() {
        return 2;
    }
    @Override
    public int getRetryCount() {
        return 2;
    }
    @Override
    public int getBlockSizeMb() {
        return 8;
    }
    @Override
    public int getTimeoutSeconds() {
        return 2;
    }
    @Override
    public int getPollIntervalSeconds() {
        return 2;
    }

}
