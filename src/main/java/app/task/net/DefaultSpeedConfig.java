package app.task.net;

/**
 * Fixed pool, queue and timeout sizes for BaseSpeedConfig.
 */
public class DefaultSpeedConfig extends BaseSpeedConfig {

    @Override
    public int getSmallPoolSize() {
        return 4;
    }

    @Override
    public int getMediumPoolSize() {
        return 3;
    }

    @Override
    public int getLargePoolSize() {
        return 16;
    }

    @Override
    public int getQueueSize() {
        return 4;
    }

    @Override
    public int getTimeoutSeconds() {
        return 5;
    }
}
