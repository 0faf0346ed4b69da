// Stand-in for the stats (analytics) SDK core: the SDK can't be had; only the config keys the report timer reads.
package app.stats.sdk.core;

public final class SdkCore {
    private SdkCore() {
    }

    public enum Key {
        REPORT_INTERVAL
    }
}
