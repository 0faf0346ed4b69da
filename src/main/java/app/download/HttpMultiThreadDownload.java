/*
 * Splits one download into fixed-size byte segments, which parallel worker threads fetch into a
 * temporary file, and saves per-segment progress to a cache so an interrupted download can resume.
 * download starts one probe thread over the whole file; onResponse uses its partial-content reply
 * to size the segments (initSegmentation, possibly restoring them from cache), cancels the probe,
 * and lets fillThreadPool start up to threadCount segment workers. Workers report through the
 * ThreadListener callbacks: onProgress advances and periodically saves the segment table,
 * onSuccess refills the pool, and once no segment remains finishDownload renames the temp file to
 * savePath. If the server does not return partial content, the inherited single-thread download
 * runs instead.
 */
package app.download;

import android.text.TextUtils;
import android.util.Log;

import app.download.cache.CacheManager;
import app.download.cache.FileUtils2;
import app.download.cache.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  多线程断点下载, 将文件分为多段进行下载，下载进度写入到缓存文件中。
 * 
 */
public class HttpMultiThreadDownload extends HttpDownloadThread implements
		DownloadThread.ThreadListener {

	public long contentLength; // 文件长度

	public SegmentInfoStore segmentTable; // 每个分段那线程下载的进度信息

	/**
	 * Running workers, matched to segments by threadIndex; every access synchronizes on this list,
	 * and fillThreadPool counts free slots from its size.
	 */
	public List<HttpDownloadThread> threads = null;

	public int threadCount = 1;

	/**
	 * Makes only the first partial response set up segmentation; download resets it on each new
	 * start.
	 */
	public boolean checkRange = true;

	/**
	 * MD5 hex of savePath; together with referer it names the cache file that holds segment
	 * progress.
	 */
	public String fileKey;

	public long lastProgressTime; // 上一次保存进度的时间

	/**
	 * Starts at 30 MB and calcSegmentCount raises it to 50 MB for files over 400 MB; initSegments
	 * and calcFinishedSize both derive segment boundaries from it.
	 */
	public long segmentSize; // 分区大小

	public int segmentCount; // 分区个数

	public String tempFileSuffix; // 临时文件后缀名

	/**
	 * Bytes already on disk when segmentation is set up; it is passed to the listener as the
	 * starting position.
	 */
	public long finishedSize; // 真实已经下载文件长度

	public HttpMultiThreadDownload(String downloadUrl, String saveFile,
			int maxRetry) {
		super(downloadUrl, saveFile, maxRetry);
		threads = new ArrayList<HttpDownloadThread>();

		this.savePath = saveFile;
		this.url = downloadUrl;
		segmentSize = 31457280L; // 30MB
	}

	/**
	 * 查询是否全部完成
	 * 
	 */
	public final boolean isAllSegmentsDone() {
		// Without a segment table this returns false, so finishDownload reports failure.
		boolean res = false;
		if (null != segmentTable) {
			for (int i = 0; i < segmentCount; i++) {
				if (!segmentTable.isSegmentComplete(i)) {
					return false;
				}
			}
			res = true;
		}
		return res;
	}

	/**
	 * 初始化任务段
	 * 
	 */
	public final void initSegments(int count) {
		long endPosition;
		if (null != segmentTable) {
			for (int i = 0; i < count; i++) {
				// Segment i spans i*segmentSize to (i+1)*segmentSize-1, except the last, which
				// ends at contentLength-1 and takes any remainder; e.g. 93 MB in 30 MB segments
				// makes three, the last running from 60 MB to the end. The comparison reads the
				// field segmentCount, so it must be set first.
				long startPosition = i * segmentSize;
				endPosition = (i + 1) == segmentCount ? (contentLength - 1)
						: (i + 1) * segmentSize - 1;
				segmentTable.addSegment(i, startPosition, endPosition);
			}
		}
	}

	/**
	 * 按线程数启动未完成分段的下载，没有可下载的分段且无运行线程时结束下载
	 * 
	 */
	public void fillThreadPool() {
		synchronized (threads) {

			int available = threadCount;
			Log.i("HttpMutilThreadDownload", "download() mThreadCount: "
					+ threadCount + ", mMutilDownloadThreads.size(): "
					+ threads.size());
			// Free slots are threadCount minus running workers; e.g. threadCount 3 with one worker
			// running starts at most two new segments.
			available -= threads.size();
			while (available > 0) {

				int index = findNextSegment();
				Log.i("HttpMutilThreadDownload", "download() index: " + index
						+ ", mMutilDownloadThreads.size(): " + threads.size());
				if (index != -1) {
					startSegmentThread(index);
					available--;
				} else {
					// No segment to start and no worker running means nothing is left to fetch, so
					// finishDownload decides between success and failure.
					if (threads.isEmpty()) {
						finishDownload();
					}
					break;
				}
			}
		}
	}

	/**
	 * 完成下载，会判断是否完成后才做。
	 * 
	 */
    public final void finishDownload() {
        // Only when every segment is complete are the cache deleted and the temp file renamed to
        // savePath; otherwise the task fails.
        if (isAllSegmentsDone()) {
            CacheManager.deleteFile(referer, fileKey); // 全部完成， 删除缓存信息
            File file = new File(getTempFilePath());
            file.renameTo(new File(savePath));
            super.notifySuccess();
        } else {
            super.notifyFail();
        }

    }

	/**
	 * 查找未下载的位置。
	 * 
	 */
	public final int findNextSegment() {
		int res = -1;
		if (null != segmentTable) {
			// Picks the lowest-indexed segment that is neither complete nor held by a running
			// worker, so a segment whose worker failed becomes eligible again.
			for (int i = 0; i < segmentCount; i++) {
				if (!segmentTable.isSegmentComplete(i)) {
					if (!isSegmentRunning(i)) {
						res = i;
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * 读取临时文件路径：保存路径加上临时文件后缀
	 * 
	 */
	public final String getTempFilePath() {
		return savePath + tempFileSuffix;
	}

	/**
	 * 查询是否已经存在线程下载中
	 * 
	 */
	public final boolean isSegmentRunning(int index) {
		boolean res = false;
		synchronized (threads) {
			Iterator<HttpDownloadThread> iter = threads.iterator();
			while (iter.hasNext()) {
				DownloadThread thread = iter.next();
				if (thread.threadIndex == index) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * 计算已下载的文件长度
	 * 
	 */
	public final long calcFinishedSize() {
		long result = 0;
		if (segmentTable != null) {
			for (int i = 0; i < segmentCount; i++) {
				SegmentInfoStore.SegmentInfo segment = segmentTable
						.getSegment(i);
				if (segment != null) {
					// A segment's startPos moves forward as data arrives, so its distance from the
					// original boundary index*segmentSize is the bytes done; e.g. segment 1 at
					// startPos 40 MB with 30 MB segments counts 10 MB.
					long segmentFinished = segment.startPos
							- (segment.index * segmentSize);
					result += segmentFinished;
				}
			}
		}
		return result;
	}

	/**
	 * 初始化分片信息
	 * 
	 */
	public final void initSegmentation(long length) {
		contentLength = length;
		// segmentCount is computed before initSegmentInfo because initSegments and the later loops
		// read that field.
		segmentCount = calcSegmentCount(contentLength);
		initSegmentInfo(segmentCount);
		finishedSize = calcFinishedSize(); // 已经下载的大小
		Log.i("HttpMutilThreadDownload",
				"startMutiThreadDownload() mContentLength: " + contentLength
						+ ", mSegmentCount: " + segmentCount
						+ ", mFinishedSize: " + finishedSize);
	}

	/**
	 * 初始化分片信息
	 * 
	 */
	public final void initSegmentInfo(int count) {
		// Runs only once per object; a later call keeps the existing table.
		if (segmentTable == null) {
			segmentTable = new SegmentInfoStore(count);

			// 对保存路径取 MD5 作为缓存文件名
			fileKey = Md5Util.md5Hex(savePath.getBytes());
			Log.i("HttpMutilThreadDownload", "initSegmentInfo mSavePath: "
					+ savePath + ", dir: " + referer + ", fileName: " + fileKey);
			// 先查找缓存，如果存在则用缓存进行初始化。
			String cache = CacheManager.readFile(referer, fileKey, false);
			boolean useCache = false;
			if (!TextUtils.isEmpty(cache)) {
				// Cached progress is used only while the temp file it describes still exists;
				// otherwise the stale cache is deleted and fresh segments are built.
				File file = new File(getTempFilePath());
				if (file.exists()) {
					// If the cached text cannot be read back, fresh segments are built from count
					// instead.
					useCache = segmentTable.deserialize2(cache); // 读取缓存
				} else {
					Log.e("HttpMutilThreadDownload", "initSegmentInfo has delete file: "
							+ file.getAbsolutePath()
							+ ", ready to delete cache file");
					CacheManager.deleteFile(referer, fileKey);
				}
			}
			if (!useCache) {
				initSegments(count);
			}
		}
	}

	/**
	 * 距上次保存进度是否已超过 300 毫秒
	 * 
	 */
	public final boolean shouldSaveProgress() {
		boolean result = false;
		long lastTime = System.currentTimeMillis();
		// lastProgressTime starts at 0, so the first call always returns true.
		if (lastTime - lastProgressTime > 300L) {
			lastProgressTime = lastTime;
			result = true;
		}
		return result;
	}

	/**
	 * 缓存下载记录
	 * 
	 */
    public synchronized void saveSegmentInfo(String dir, String fileName) {
        Log.i("HttpMutilThreadDownload", "saveSegmentInfo mIsStop: " + isStop
                + ", dir: " + dir + ", fileName: " + fileName);
        // After cancel nothing is written, so the cache keeps the last progress saved before it.
        if (!isStop) { // 用户未取消任务
            if (segmentTable != null) {
                String data = segmentTable.serialize();
                if (!TextUtils.isEmpty(data)) {
                    CacheManager.writeFile(dir, fileName, data);
                }
            }
        }
    }

	/**
	 * 设置下载线程数量
	 * 
	 */
	public void setThreadCount(int downloadThreadCount) {
		this.threadCount = downloadThreadCount;
	}

	/**
	 * 设置临时文件后缀
	 * 
	 */
	public void setTempSuffix(String tempSuffix) {
		this.tempFileSuffix = tempSuffix;
	}

	/**
	 * 启动向下载工作线程
	 * 
	 */
	public final void startThread(HttpDownloadThread downloadThread, long start,
			long end) {
		downloadThread.setDownloadPosition(start, end);
		downloadThread.setListener(this);
		downloadThread.setRetryCondition(retryCondition);
        downloadThread.setHeaders(getHeaders());
		Log.i("HttpMutilThreadDownload",
				"startDownloadThread downloadThread: " + downloadThread
						+ ", mIsStop: " + isStop);
		// The worker joins the list before it starts so isSegmentRunning and the callbacks can
		// find it; after cancel it is set up but never started.
		if (!isStop) {
			synchronized (threads) {
				threads.add(downloadThread);
			}
			downloadThread.start();
		}

	}

	/**
	 * 启动向下载工作线程
	 * 
	 */
	public final void startDownloadThread(String savePath, long start, long end) {
		// Used for the probe: a plain HttpDownloadThread writing to savePath, with this object as
		// its listener.
		HttpDownloadThread downloadThread = new HttpDownloadThread(url,
				savePath, maxRetryTimes);
		startThread(downloadThread, start, end);
	}

	/**
	 * 启动下载
	 * 
	 */
	public final void startSegmentThread(int index) {
		if (segmentTable != null) {
			SegmentInfoStore.SegmentInfo info = segmentTable.getSegment(index);
			Log.i("HttpMutilThreadDownload",
					"startRandomHttpDownloadThread info: " + info);
			if (info != null) {
				if (info.isComplete()) {
					Log.e("HttpMutilThreadDownload",
							"startHttpDownloadThread has finished startPosition: "
									+ info.startPos + ", endPosition: "
									+ info.endPos);
				} else {
					RandomDownloadThread downloadThread = new RandomDownloadThread(
							url, getTempFilePath(), maxRetryTimes);
					// threadIndex ties the worker's progress and completion callbacks to this
					// segment, and the range starts at the segment's current startPos, so a
					// resumed segment continues where it stopped.
					downloadThread.threadIndex = index;
					startThread(downloadThread, info.startPos, info.endPos);
				}
			} else {
				Log.e("HttpMutilThreadDownload",
						"startRandomHttpDownloadThread error !!!!!");
			}
		}
	}

	/**
	 * 停止所有子线程
	 * 
	 */
	public final void stopThreads() {
		synchronized (threads) {
			Log.i("HttpMutilThreadDownload", "stopHttpThread()() mMutilDownloadThreads："
					+ threads + ", mIsStop: " + isStop);
			for (Iterator<HttpDownloadThread> iterator = threads.iterator(); iterator
					.hasNext();) {
				HttpDownloadThread downloadThread = iterator.next();
				// Each worker is cancelled and the list is then cleared, so later callbacks from
				// these workers find nothing to remove.
				downloadThread.cancel();
				Log.i("HttpMutilThreadDownload", "stopThread() thread："
						+ downloadThread);
			}
			threads.clear();
		}
		Log.i("HttpMutilThreadDownload", "stopHttpThread() mFinishedSize："
				+ finishedSize);
	}

	@Override
	public void onSuccess(DownloadThread downloadThread) {
		Log.e("HttpMutilThreadDownload", "onThreadSucess downloadThread: "
				+ downloadThread + ", id: " + downloadThread.threadIndex
				+ ", start: " + downloadThread.rangeStart + ", end: "
				+ downloadThread.rangeEnd + ",mFinishedSize: " + finishedSize);
		synchronized (threads) {
			if (threads.contains(downloadThread)) {
				threads.remove(downloadThread);
			}
			// Runs on the worker's callback thread; fillThreadPool takes the same lock again,
			// which Java allows because monitors are reentrant.
			fillThreadPool();
		}
	}

	@Override
	public void onResponse(DownloadThread downloadThread, RangeInfo info) {
		Log.i("HttpMutilThreadDownload",
				"onResponseReturned() isCheckRange: " + checkRange
						+ ", mDownloadThreadCount: " + threadCount + ", info: "
						+ info);
		if (threadCount > 1) {
			if (info == null || !info.isPartial()) {
				// 服务器不支持分段下载，改为单线程下载
				Log.e("HttpMutilThreadDownload",
						"onResponseReturned info.isPartial(): "
								+ (info != null && info.isPartial())
								+ ", ready to single thread download");
				// Without partial content the segment plan is dropped, saved progress and the temp
				// file are removed, and the inherited single-thread download runs on the calling
				// thread, writing straight to savePath.
				threadCount = 1;
				stopThreads();
				if (segmentTable != null) {
					segmentTable.setStopped(true);
				}
				CacheManager.deleteFile(referer, fileKey);
				FileUtils2.deletePath(getTempFilePath());

				super.download();
			} else {
				if (checkRange) {
					checkRange = false;
					// Segment workers also send partial responses here; checkRange confines the
					// setup to the probe's first reply.
					initSegmentation(info.getTotalSize());
					// The listener is told the resume position, that is, the bytes already held by
					// restored segments.
					info.setPosition(finishedSize);
					notifyResponse(info);

					synchronized (threads) {
						threads.remove(downloadThread);
					}
					// Cancelling the probe inside its own response callback makes its download
					// skip downloadFile and notify nothing, since isStop is checked after
					// onReceiveResponse.
					downloadThread.cancel();
					fillThreadPool();
				}
			}
		} else {
			notifyResponse(info);
		}
	}

	@Override
	public void onFail(DownloadThread downloadThread, int errorCode) {
		synchronized (threads) {
			Log.e("HttpMutilThreadDownload", "onThreadFail downloadThread: "
					+ downloadThread + ", errorCode: " + errorCode
					+ ", mMutilDownloadThreads: " + threads);
			threads.remove(downloadThread);
			// While other workers still run, the failure is absorbed; the failed segment stays
			// incomplete, and fillThreadPool may restart it after another worker succeeds. Only
			// the last worker's failure fails the task, with that worker's code.
			if (threads.size() > 0) {
				return;
			}
		}
		this.retryCount = errorCode;
		super.notifyFail();
	}

	@Override
	public void onProgress(DownloadThread downloadThread, long downsize) {
		if (segmentTable != null) {
			// downsize moves the reporting worker's segment start forward, which calcFinishedSize
			// later reads as completed bytes.
			segmentTable.updateSegmentStart(downloadThread.threadIndex,
					downsize);
		}

		super.notifyProgress(downsize);
		if (!isStop) {
			if (shouldSaveProgress()) {
				saveSegmentInfo(referer, fileKey);
			}
		} else {
			// A worker still reporting after cancel is stopped here.
			downloadThread.cancel();
			Log.e("HttpMutilThreadDownload",
					"onDownloadSizeChanged stop: " + isStop
							+ ", nothing to do !!!");
			return;
		}
	}

	@Override
	public void download() {
		Log.i("HttpMutilThreadDownload", "startDownload() mDownloadThreadCount: "
				+ threadCount);
		if (threadCount == 1) {
			super.download();
		} else {
			checkRange = true;
			// An end of -1 leaves the Range open, so the probe asks for the whole file and its
			// response shows whether partial content is supported.
			startDownloadThread(savePath, 0L, -1L);
		}
	}
	
	@Override
	public void cancel() {
	    isStop = true;
        // After the single-thread fallback threadCount is 1, so the inherited cancel tears down
        // that single connection.
        if (threadCount == 1) {
            super.cancel();
        } else {
            stopThreads();
        }
	}

	/**
	 * 计算需要分片的数量
	 * 
	 */
	public final int calcSegmentCount(long downsize) {
		int result = 0;
		if (downsize > 400 * 1024 * 1024) {
			segmentSize = 50 * 1024 * 1024;
		}
		result = (int) (downsize / segmentSize);
		// A remainder over 5 MB gets its own segment and a smaller one is merged into the last.
		// Example: 100 MB is 3 full segments plus 10 MB, so 4; 93 MB gives 3; 4 MB gives 0, raised
		// to 1.
		if (downsize % segmentSize > 5 * 1024 * 1024) {
			result++;
		}
		if (result < 1) {
			result = 1;
		}
		return result;
	}
}
