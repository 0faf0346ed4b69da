/*
 * Supplies fixed NetworkLimits values: two download threads, two upload threads, two retries, a
 * two-second timeout and eight maximum connections, with no dependence on runtime state.
 */
package com.qihoo.cloudisk.sdk.core.net;

/**
 * Default limitation for mobile network
 */
public class MobileLimits extends NetworkLimits {

    @Override
    public int getDownloadThreads() {
        return 2;
    }

    @Override
    public int getUploadThreads() {
        return 2;
    }

    @Override
    public int getRetryCount() {
        return 2;
    }

    @Override
    public int getTimeoutSeconds() {
        return 2;
    }

    @Override
    public int getMaxConnections() {
        return 4 * 2;
    }

}
