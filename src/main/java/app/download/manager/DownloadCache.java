/*
 * Keeps the shared live state of the download queue: the task list, the set of active task and
 * block objects, per-node error codes, and the byte totals inherited from TransferStats. Totals
 * are loaded from the database through TaskDao, where the done figure arrives as a block count
 * times 512 KiB, and are then adjusted by adjustTotals, adjustForTask and addDownloaded. Those
 * updaters, like loadSizes and refreshNetworkType, first check running and call clearAll instead
 * of updating when it is false. Iteration over the synchronized collections is wrapped in a
 * synchronized block on the same collection, as those wrappers require.
 */
package app.download.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.util.IoUtils;
import app.download.db.TaskDao;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import transport.task.TransferStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadCache extends TransferStats {
	/**
	 * Error codes keyed by node id; setErrorCode removes the entry for code -1, and setAllStatus
	 * writes each task's status here.
	 */
	public final Map<String, Integer> errorCodes = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Download task list */
	public final List<DownloadJobInfo> tasks = Collections.synchronizedList(new ArrayList<DownloadJobInfo>());
	/** Active tasks and blocks set */
	public final Set<Object> activeItems = Collections.synchronizedSet(new HashSet<Object>());

	@Override
	public void reset() {
		super.reset();
		NetworkMonitor.getWifiState().reset();
	}

	@Override
	public void start() {
		super.start();
		NetworkMonitor.getWifiState().reset();
	}

	/**
	 * Adds to the current totals rather than replacing them, as loadTotals does; column 1 is a
	 * block count, e.g. 3 blocks give 3 * 524288 = 1572864 bytes.
	 */
	public final void loadSizes(TaskDao dao, SQLiteDatabase db, String uid, int state) {
		if (!running) {
			clearAll();
			return;
		}
		Cursor c = dao.sumSizesByStatus(db, uid, state);
		try {
			c.moveToNext();
			totalBytes += c.getLong(0);
			doneBytes += (c.getLong(1) * 512 * 1024);
		} finally {
			IoUtils.closeQuietly(c);
		}
	}

	public void resetFailureCounts() {
		synchronized (tasks) {
			for (DownloadJobInfo task : tasks) {
				task.failureBlockCount = 0;
			}
		}
	}

	public int countBlocksOf(long tid) {
		int res = 0;
		synchronized (activeItems) {
			for (Object item : activeItems) {
				if (item instanceof DownloadBlock) {
					DownloadBlock blk = (DownloadBlock) item;
					if (blk.taskId == tid) {
						++res;
					}
				}
			}
		}
		return res;
	}

	public DownloadJobInfo findTaskById(long tid) {
		synchronized (tasks) {
			for (DownloadJobInfo task : tasks) {
				if (task.id == tid) {
					return task;
				}
			}
		}
		return null;
	}

	public void loadTotals(SQLiteDatabase db, TaskDao dao, String uid) {
		Cursor c = dao.sumRunningSizes(db, uid);
		try {
			c.moveToNext();
			totalBytes = c.getLong(0);
			doneBytes = c.getLong(1) * 512 * 1024;
		} finally {
			IoUtils.closeQuietly(c);
		}
	}

	public boolean hasTask(long key) {
		return findTaskById(key) != null;
	}

	public void loadAllTotals(TaskDao dao, SQLiteDatabase db, String uid) {
		loadSizes(dao, db, uid, 1000);
	}

	/**
	 * After applying the deltas, clamps so that 0 <= doneBytes <= totalBytes; e.g. total 100 and
	 * done 80, minus 50 and 10, leaves done 70, which is cut to 50.
	 */
	public void adjustTotals(long deltaTotal, long deltaDone, boolean add) {
		if (!running) {
			clearAll();
			return;
		}
		if (add) {
			totalBytes += deltaTotal;
			doneBytes += deltaDone;
		} else {
			totalBytes -= deltaTotal;
			doneBytes -= deltaDone;
		}
		if (totalBytes < 0) {
			totalBytes = 0;
		}
		if (doneBytes < 0) {
			doneBytes = 0;
		} else if (doneBytes > totalBytes) {
			doneBytes = totalBytes;
		}
	}

	public void adjustForTask(DownloadJobInfo info, boolean add) {
		long total = info.fileSize;
		long done = info.progress * 512L * 1024;
		adjustTotals(total, Math.min(done, total), add);
	}

	public void addDownloaded(long bytes) {
		if (!running) {
			clearAll();
			return;
		}
		doneBytes += bytes;
	}

	public void setTaskStatus(long tid, int next) {
		synchronized (tasks) {
			for (DownloadJobInfo info : tasks) {
				if (tid == info.id) {
					info.status = next;
					// The break right after this removal matters: advancing the iterator after a
					// removal would throw ConcurrentModificationException.
					tasks.remove(info);
					activeItems.remove(info);
					synchronized (info.blocks) {
						for (Object uls : info.blocks) {
							activeItems.remove(uls);
						}
						info.blocks.clear();
					}
					break;
				}
			}
		}
	}

	public void setAllStatus(int next) {
		synchronized (tasks) {
			for (DownloadJobInfo info : tasks) {
				info.status = next;
				setErrorCode(info.nid, next);
			}
		}
	}

	public void refreshNetworkType() {
		if (!running) {
			clearAll();
			return;
		}
		speed = NetworkMonitor.getWifiState().updateSpeed();
	}

	public void setErrorCode(String id, int code) {
		if (code == -1) {
			errorCodes.remove(id);
		} else {
			errorCodes.put(id, code);
		}
	}
}
