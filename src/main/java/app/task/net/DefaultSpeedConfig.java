/*
 * Fixed transfer limits: four jobs, three retries, sixteen connections, four blocks per job and a
 * five-second timeout.
 */
package app.task.net;

public class DefaultSpeedConfig extends BaseSpeedConfig {

    @Override
    public int getMaxJobs() {
        return 4;
    }

    @Override
    public int getMaxRetryCount() {
        return 3;
    }

    @Override
    public int getMaxConnections() {
        return 16;
    }

    @Override
    public int getBlocksPerJob() {
        return 4;
    }

    @Override
    public int getTimeoutSeconds() {
        return 5;
    }
}
