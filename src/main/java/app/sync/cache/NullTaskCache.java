package app.sync.cache;

import app.async2.Lifecycle;

/**
 * A cache with nothing to free: release does nothing, and it only remembers being marked
 * destroyed.
 */
public class NullTaskCache implements Lifecycle {
    private boolean destroyed;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void markDestroyed() {
        destroyed = true;
    }

    @Override
    public void release() {
    }
}
