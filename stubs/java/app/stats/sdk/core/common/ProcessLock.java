// Stand-in for the stats (analytics) SDK core: the SDK can't be had; a named lock shared inside this process.
package app.stats.sdk.core.common;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ProcessLock {
    private static final ConcurrentHashMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;

    private ProcessLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public static ProcessLock create(Context context, String name) {
        return new ProcessLock(LOCKS.computeIfAbsent(name, n -> new ReentrantLock()));
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public void close() {
    }
}
