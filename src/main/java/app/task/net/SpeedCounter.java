/*
 * Counts transferred bytes for one network type and slows callers of addBytes to the SpeedStats
 * limit. Periodic updateSpeed samples become a bytes-per-second rate over the last three seconds.
 */
package app.task.net;

import android.util.Pair;

import app.common.dialog.AppUtils;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedCounter {

    /**
     * Running total since the last reset; samples store snapshots of it.
     */
    public final AtomicLong pendingBytes = new AtomicLong(0);
    /**
     * Newest first; each pair holds a time in milliseconds and pendingBytes at that time.
     */
    public final LinkedList<Pair<Long, Long>> samples = new LinkedList<>();
    public final boolean isWifi;
    public long speed = 0;
    public long startTimeMillis = 0;

    public SpeedCounter(boolean wifi) {
        this.isWifi = wifi;
    }

    // Waits (at most 40 times 50 ms) while more bytes were counted than the limit allows so far
    public void addBytes(long count) {
        pendingBytes.addAndGet(count);
        if (startTimeMillis == 0) {
            startTimeMillis = System.currentTimeMillis();
        }
        long elapsed = System.currentTimeMillis() - startTimeMillis;
        long maxBytes = elapsed * getLimit();
        // The limit is multiplied by elapsed milliseconds: with limit 100 and 200 ms gone the cap
        // is 20000 bytes, so 30000 counted bytes wait until about 300 ms. A zero limit or zero
        // elapsed time skips the wait.
        for (int i = 0; pendingBytes.longValue() > maxBytes && maxBytes > 0 && i < 40; i++) {
            AppUtils.sleepQuietly(50);
            maxBytes = (System.currentTimeMillis() - startTimeMillis) * getLimit();
        }
    }

    // Bytes per second between the newest sample and the oldest one within the window
    public final long calcSpeed(LinkedList<Pair<Long, Long>> list, long windowMs) {
        if (list.size() == 1) {
            return 0;
        }
        Pair<Long, Long> first = list.getFirst();
        Pair<Long, Long> last;
        // Samples more than windowMs older than the newest are dropped from the tail. Newest
        // (10000, 50000) against the oldest kept (7500, 20000) gives 30000 / 2.5 = 12000.
        long threshold = first.first - windowMs;
        while (true) {
            last = list.getLast();
            if (last == null || last.first >= threshold) {
                break;
            }
            list.removeLast();
        }
        if (last == null) {
            return 0;
        }
        float seconds = (first.first - last.first) / 1000.0f;
        if (seconds <= 0) {
            return 0;
        }
        return (long) ((first.second - last.second) / seconds);
    }

    public final long getLimit() {
        if (isWifi) {
            return SpeedStats.wifiSpeed;
        }
        return SpeedStats.mobileSpeed;
    }

    public void reset() {
        pendingBytes.set(0);
        samples.clear();
        speed = 0;
        startTimeMillis = 0;
    }

    public long updateSpeed() {
        long now = System.currentTimeMillis();
        samples.addFirst(new Pair<>(now, pendingBytes.longValue()));
        speed = calcSpeed(samples, 3000L);
        return speed;
    }
}
