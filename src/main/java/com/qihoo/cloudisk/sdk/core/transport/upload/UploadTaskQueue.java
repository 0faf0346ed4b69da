/*
 * Aggregate transfer statistics for the upload queue. It holds the live jobs and a shared set of
 * in-flight jobs and blocks, plus the totalBytes and doneBytes counters used for progress and
 * remaining time. Progress from the database and from UploadJobInfo.progress is counted in 512 KiB
 * blocks and multiplied by 512*1024 to get bytes. Apart from loadProgress, the progress mutators
 * reset the counters and do nothing while the queue is not running. start and resetCounters also
 * release the mobile tracker that refreshSpeed reads from.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.cloudisk.sdk.core.database.JobDao;
import com.qihoo.cloudisk.sdk.core.database.UploadJobTable;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.transport.task.TransferStats;
import app.common.util.IoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UploadTaskQueue extends TransferStats {

    public final List<UploadJobInfo> jobs = Collections.synchronizedList(new ArrayList<UploadJobInfo>());
    /**
     * Holds both UploadJobInfo and UploadBlockInfo objects, hence Object. updateJobStatus removes
     * both kinds, and countBlocksOfJob filters by type.
     */
    public final Set<Object> blocks = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void start() {
        super.start();
        NetworkMonitor.getMobileTracker().release();
    }

    @Override
    public void resetCounters() {
        super.resetCounters();
        NetworkMonitor.getMobileTracker().release();
    }

    public void loadProgress(SQLiteDatabase db, UploadJobTable uploadJobTable, String where) {
        Cursor cursor = uploadJobTable.queryProgress(db, where);
        try {
            // Replaces the counters instead of adding to them. Column 1 is a block count, so 3
            // blocks become 1,572,864 bytes.
            cursor.moveToNext();
            totalBytes = cursor.getLong(0);
            doneBytes = cursor.getLong(1) * 512 * 1024;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    public void refreshSpeed() {
        if (!running) {
            reset();
            return;
        }
        this.bytesPerSecond = NetworkMonitor.getMobileTracker().getBytesPerSecond();
    }

    public void addUploaded(long cost) {
        if (!running) {
            reset();
            return;
        }
        doneBytes += cost;
    }

    public void updateProgress(UploadJobInfo uploadJobInfo, boolean isAdd) {
        applyProgressDelta(uploadJobInfo.id, uploadJobInfo.fileSize,
                Math.min(uploadJobInfo.progress * 512L * 1024, uploadJobInfo.fileSize), isAdd);
    }

    public void applyProgressDelta(long jobId, long totalLength, long doneLength, boolean isAdd) {
        if (!running) {
            reset();
            return;
        }
        if (isAdd) {
            totalBytes += totalLength;
            doneBytes += doneLength;
        } else {
            totalBytes -= totalLength;
            doneBytes -= doneLength;
        }
        // Clamping keeps 0 ≤ doneBytes ≤ totalBytes, even when a job is subtracted more than once.
        if (totalBytes < 0) {
            totalBytes = 0;
        }
        if (doneBytes < 0) {
            doneBytes = 0;
        } else if (doneBytes > totalBytes) {
            doneBytes = totalBytes;
        }
    }

    public void loadPersistedProgress(UploadJobTable table, SQLiteDatabase db, String where) {
        loadProgressWithLimit(table, db, where, 1000);
    }

    /**
     * Adds to the current counters, unlike loadProgress, so loading the same rows twice counts
     * them twice.
     */
    private final void loadProgressWithLimit(UploadJobTable table, SQLiteDatabase db, String where, int maxStatus) {
        if (!running) {
            reset();
            return;
        }
        Cursor cursor = ((JobDao) table).sumSizeByStatus(db, where, maxStatus);
        try {
            cursor.moveToNext();
            totalBytes += cursor.getLong(0);
            doneBytes += cursor.getLong(1) * 512 * 1024;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    public UploadJobInfo findJobById(long id) {
        // Iterating a synchronizedList requires holding its lock by hand.
        synchronized (jobs) {
            for (UploadJobInfo info : jobs) {
                if (info.id == id) {
                    return info;
                }
            }
        }
        return null;
    }

    public void setAllStatus(int code) {
        synchronized (jobs) {
            for (UploadJobInfo info : jobs) {
                info.status = code;
            }
        }
    }

    public boolean hasJob(long id) {
        return findJobById(id) != null;
    }

    public void updateJobStatus(long id, int status) {
        synchronized (jobs) {
            for (UploadJobInfo job : jobs) {
                if (id != job.id) {
                    continue;
                }
                job.status = status;
                // The job is removed mid-iteration, so the break below is needed to avoid a
                // ConcurrentModificationException.
                jobs.remove(job);
                // The job object itself may sit in the shared set alongside its blocks.
                blocks.remove(job);
                synchronized (job.blocks) {
                    for (UploadBlockInfo block : (List<UploadBlockInfo>) job.blocks) {
                        blocks.remove(block);
                    }
                    // Also empties the job's own block list, not just the shared set.
                    job.blocks.clear();
                }
                break;
            }
        }
    }

    public void resetFailureCounts() {
        synchronized (jobs) {
            for (UploadJobInfo jobInfo : jobs) {
                jobInfo.failureBlockCount = 0;
            }
        }
    }

    public int countBlocksOfJob(long jobId) {
        int ret = 0;
        // Iterating a synchronizedSet requires holding its lock by hand.
        synchronized (blocks) {
            for (Object o : blocks) {
                if (o instanceof UploadBlockInfo
                        && ((UploadBlockInfo) o).jobId == jobId) {
                    ret++;
                }
            }
        }
        return ret;
    }

    @Override
    public long remainingTime() {
        // Returns -1 when the speed is unknown or zero, which avoids division by zero.
        if (bytesPerSecond <= 0) {
            return -1;
        }
        long remained = totalBytes - doneBytes;
        // Pending bytes count only once a retry has happened. For example, total 10 MB, done 4 MB
        // and 1 MB pending at 1 MB/s gives 5 seconds.
        if (retryCount > 0) {
            remained -= lastUpdate;
        }
        return remained <= 0 ? 0 : (remained / bytesPerSecond);
    }

    public void addPendingBytes(long bytes) {
        // This value only grows here and is never cleared by this class.
        lastUpdate += bytes;
    }
}
