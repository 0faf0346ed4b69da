/*
 * Mutable snapshot of one transfer side's progress: byte and block counts, speed, failure and
 * retry counters, thread count and a running flag. Its reset methods differ in scope, so pick the
 * one that clears what is needed.
 */
package transport.task;

public class TransferStats implements Cloneable {

    public boolean running = false;

    public int failCount;

    public long totalBytes;
    public long doneBytes;
    public long speed;

    public int blockTotal;
    public int blockDone;

    public int maxRetry;
    public int retryCount;
    public int threadCount;

    public long lastUpdate;

    /**
     * Clears only failures, bytes and speed; running, block counts, retry and thread fields
     * survive.
     */
    public void reset() {
        failCount = 0;
        totalBytes = 0;
        doneBytes = 0;
        speed = 0;
    }

    public void copyFrom(TransferStats other) {
        if (other == null) {
            clearAll();
            return;
        }
        this.running = other.running;
        this.failCount = other.failCount;
        this.totalBytes = other.totalBytes;
        this.doneBytes = other.doneBytes;
        this.speed = other.speed;
        this.blockTotal = other.blockTotal;
        this.blockDone = other.blockDone;
        this.maxRetry = other.maxRetry;
        this.retryCount = other.retryCount;
        this.threadCount = other.threadCount;
        this.lastUpdate = other.lastUpdate;
    }

    /**
     * Integer division of bytes left by speed: 10000 total and 4000 done at speed 2000 gives 3; no
     * speed gives -1, and nothing left gives 0.
     */
    public long estimateRemaining() {
        long spd = this.speed;
        if (spd <= 0) return -1;

        long left = totalBytes - doneBytes;
        if (left <= 0) return 0;

        return left / spd;
    }

    /**
     * Leaves maxRetry and lastUpdate unchanged.
     */
    public void clearAll() {
        running = false;
        failCount = 0;
        totalBytes = 0;
        doneBytes = 0;
        speed = 0;
        blockTotal = 0;


        threadCount = 0;
        blockDone = 0;
        retryCount = 0;
    }

    public void stop() {
        running = false;
        clearAll();
    }

    /**
     * Clears first, then sets running, so start always leaves a running, zeroed record.
     */
    public void start() {
        clearAll();
        running = true;
    }

}
