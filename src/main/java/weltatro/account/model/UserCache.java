package weltatro.account.model;

/**
 * When the account data held by an EnterpriseInfo was cached (ms). The pay screen sets it to 0 after
 * a purchase so that the cached data counts as the oldest possible.
 */
public class UserCache {

    private long cacheTime = System.currentTimeMillis();

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
