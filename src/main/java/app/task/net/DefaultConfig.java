/*
 * Fixes the BaseSpeedConfig limits at 2 jobs, 2 retries, 8 connections, a timeout of 2 and 2
 * blocks per job.
 */
package app.task.net;

public class DefaultConfig extends BaseSpeedConfig {
    
    @Override
    public int getMaxJobs() {
        return 2;
    }
    @Override
    public int getMaxRetryCount() {
        return 2;
    }
    @Override
    public int getMaxConnections() {
        return 8;
    }
    @Override
    public int getTimeoutSeconds() {
        return 2;
    }
    @Override
    public int getBlocksPerJob() {
        return 2;
    }

}
