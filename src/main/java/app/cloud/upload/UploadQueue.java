/*
 * Tracks an upload queue's jobs and the byte totals behind its progress and time estimate, on top
 * of TransferStats. jobs holds job records, and jobIds holds both job and block objects; removeJob
 * clears a job from both. Most counter methods check the inherited running flag and call clearAll
 * instead of counting when it is false. Progress from the database or from a job is in units of
 * 524288 bytes and is multiplied up to bytes.
 */
package app.cloud.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.common.util.IoUtils;
import app.download.db.TaskDao2;
import transport.task.TransferStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UploadQueue extends TransferStats {
    public final List<UploadJobInfo> jobs = Collections.synchronizedList(new ArrayList<UploadJobInfo>());
    /**
     * A mixed set holding UploadJobInfo and UploadBlockInfo objects, which countBlocksForJob tells
     * apart with instanceof.
     */
    public final Set<Object> jobIds = Collections.synchronizedSet(new HashSet<>());

    public void refreshNetworkState() {
        if (!running) {
            clearAll();
            return;
        }
        speed = NetworkMonitor.getMobileState().updateSpeed();
    }

    public void addSpeed(long count) {
        if (!running) {
            clearAll();
            return;
        }

        doneBytes += count;
    }

    public void resetJobStates() {
        synchronized (jobs) {
            for (UploadJobInfo info : jobs) {
                info.failureBlockCount = 0;
            }
        }
    }

    public void loadProgressFast(TaskDao2 dao, SQLiteDatabase db, String cond) {
        loadProgress(dao, db, cond, 1000);
    }

    /**
     * Adds to the existing totals rather than replacing them, so calls for several conditions
     * accumulate. Column 0 is taken as bytes and column 1 as a count of 524288-byte units, so 3
     * becomes 1,572,864 bytes.
     */
    public final void loadProgress(TaskDao2 dao, SQLiteDatabase db, String cond, int state) {
        if (!running) {
            clearAll();
            return;
        }

        final Cursor cu = dao.sumSizesByStatus(db, cond, state);
        try {
            cu.moveToNext();
            totalBytes += cu.getLong(0);
            doneBytes += cu.getLong(1) * 524288L;
        } finally {
            IoUtils.closeCursor(cu);
        }
    }

    /**
     * Progress is converted to bytes and capped at the file size. Example: fileSize 1,000,000 and
     * progress 2 give min(1,048,576, 1,000,000) = 1,000,000.
     */
    public void adjustForJob(UploadJobInfo job, boolean add) {
        adjustTotals(job.id, job.fileSize,
                Math.min(job.progress * 524288L, job.fileSize), add);
    }

    /**
     * Replaces both totals instead of adding to them, and runs even when the queue is not running.
     */
    public void loadTotals(SQLiteDatabase db, TaskDao2 dao, String cond) {
        final Cursor cu = dao.sumRunningSizes(db, cond);
        try {
            cu.moveToNext();
            totalBytes = cu.getLong(0);
            doneBytes = cu.getLong(1) * 524288L;
        } finally {
            IoUtils.closeCursor(cu);
        }


    }

    public void adjustTotals(long id, long size, long progress, boolean add) {
        if (!running) {
            clearAll();
            return;
        }

        if (add) {
            totalBytes += size;
            doneBytes += progress;
        } else {
            totalBytes -= size;
            doneBytes -= progress;
        }

        // Both values are then clamped so that 0 <= doneBytes <= totalBytes. Example: total 100
        // and done 80, after removing size 50 with progress 10, give total 50 and done 70, which
        // is clamped to 50.
        if (totalBytes < 0) {
            totalBytes = 0;
        }

        if (doneBytes < 0) {
            doneBytes = 0;
        } else if (doneBytes > totalBytes) {
            doneBytes = totalBytes;
        }
    }

    public void setJobsState(int state) {
        synchronized (jobs) {
            for (UploadJobInfo info : jobs) {
                info.status = state;
            }
        }
    }

    public void removeJob(long jobId, int state) {
        synchronized (jobs) {
            Iterator<UploadJobInfo> iter = jobs.iterator();
            while (iter.hasNext()) {
                UploadJobInfo info = iter.next();
                // jobs is changed outside the iterator, so the loop must break right after the
                // removal; continuing would throw ConcurrentModificationException. Only the first
                // job with the id is removed, and its blocks are dropped from jobIds before its
                // list is emptied.
                if (jobId == info.id) {
                    info.status = state;
                    jobs.remove(info);

                    jobIds.remove(info);
                    synchronized (info.blocks) {
                        for (UploadBlockInfo block : info.blocks) {
                            jobIds.remove(block);
                        }
                        info.blocks.clear();
                    }
                    break;
                }
            }
        }
    }

    public void addTotal(long total) {
        lastUpdate += total;
    }

    public boolean containsJob(long jobId) {
        return findJobById(jobId) != null;
    }

    public UploadJobInfo findJobById(long jobId) {
        synchronized (jobs) {
            for (UploadJobInfo info : jobs) {
                if (info.id == jobId) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void reset() {
        super.reset();
        NetworkMonitor.getMobileState().reset();
    }

    @Override
    public void start() {
        super.start();

        NetworkMonitor.getMobileState().reset();
    }

    /**
     * Returns -1 when speed is zero or below, and otherwise the remaining bytes divided by speed.
     * Example: total 10,000,000, done 4,000,000, lastUpdate 1,000,000 with threads active and
     * speed 500,000 give 5,000,000 / 500,000 = 10. A remainder at or below zero returns 0.
     */
    @Override
    public long estimateRemaining() {
        if (speed <= 0L) {
            return -1;
        }

        // 预期的剩余时间=剩余大小/速度
        long remain = totalBytes - doneBytes;
        if (threadCount > 0) {
            remain -= lastUpdate;
        }
        if (remain <= 0L) {
            return 0L;
        }

        return remain / speed;
    }

    public int countBlocksForJob(long id) {
        int count = 0;
        final Set<Object> ids = jobIds;
        // A synchronized set must be locked by hand while it is iterated, so the loop holds the
        // set's monitor.
        synchronized (ids) {
            for (Object item : ids) {
                if (item instanceof UploadBlockInfo
                        && ((UploadBlockInfo) item).taskId == id) {
                    ++count;
                }
            }
        }

        return count;
    }
}
