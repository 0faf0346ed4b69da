// Stand-in for the stats (analytics) SDK core: the SDK can't be had; storage is always ready and the process is not kept alive.
package app.stats.sdk.core;

public final class ConfigStore {
    private ConfigStore() {
    }

    public static boolean isKeepAlive() {
        return false;
    }

    public static boolean isStorageReady() {
        return true;
    }
}
