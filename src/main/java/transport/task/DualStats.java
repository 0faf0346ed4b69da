/*
 * Combines two TransferStats, which TransferManager fills from the download cache and the upload
 * queue, into summed byte and block counts, a remaining-time estimate and a cached percentage.
 */
package transport.task;

public class DualStats {

    public final TransferStats primary = new TransferStats();
    public final TransferStats secondary = new TransferStats();
    public int progress;

    public TransferStats getPrimary() {
        return primary;
    }

    public long estimateRemaining() {

        long s1 = primary.speed;
        long s2 = secondary.speed;

        // With only one side moving, the idle side's -1 is still added: primary with 1000 bytes
        // left at speed 100 gives 10, plus -1, so 9.
        if (s1 <= 0 && s2 <= 0) return -1;

        long rem = primary.estimateRemaining() + secondary.estimateRemaining();

        return rem;
    }

    public long doneBlockCount() {
        return primary.blockDone + secondary.blockDone;
    }

    public long totalBlockCount() {
        return primary.blockTotal + secondary.blockTotal;
    }

    public long doneBytes() {
        return primary.doneBytes + secondary.doneBytes;
    }

    public boolean isActive() {
        return primary.running || secondary.running;
    }

    public int computeProgress() {
        int result;

        long total = totalBytes();
        long done = doneBytes();

        // Examples: 50 of 200 bytes gives 25; 1 of 1000 rounds to 0 and is raised to 1; done above
        // total while either side runs keeps the previous value.
        if (total <= 0) {
            result = 0;
        } else if (done > total && isActive()) {
            result = progress;
        } else if (done < 0) {
            result = 0;
        } else {
            result = (int) ((done * 100.0f) / total);
            if (result == 0 && done > 0) {
                result = 1;
            }
        }
        progress = result;

        return progress;
    }

    public void reset() {
        progress = 0;
    }

    /**
     * A null source clears everything via copyFrom; a non-running one keeps its block counts but
     * has bytes, speed and failCount zeroed.
     */
    public void setPrimary(TransferStats stats) {
        primary.copyFrom(stats);
        if (!primary.running) {
            primary.reset();
        }
    }

    public void setSecondary(TransferStats stats) {
        secondary.copyFrom(stats);
        if (!secondary.running) {
            secondary.reset();
        }
    }

    public long totalBytes() {
        return primary.totalBytes + secondary.totalBytes;
    }

    public TransferStats getSecondary() {
        return secondary;
    }
}
