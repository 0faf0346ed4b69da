// Stand-in for the stats (analytics) SDK core: the SDK can't be had; there is no cache to flush.
package app.stats.sdk.core.cache;

public final class ReportCache {
    private ReportCache() {
    }

    public static void flush() {
    }
}
