/*
 * Manages one-at-a-time download and installation of the native video library, whose presence for
 * version 4.6.3 needsDownload reports. startDownload removes old videolib_ entries, then creates
 * and starts a VideoLibDownloadTask. Its listener unzips the finished zip into the versioned
 * library path and deletes the zip. On the main thread it then notifies the VideoLibListener and
 * clears downloadTask so that a later call can start again.
 */
package com.qihoo.videolib.loader;

import android.content.Context;

import com.qihoo.download.AbstractDownloadTask;
import com.qihoo.download.BaseDownloadTaskManager;
import com.qihoo.download.DownloadListener;
import com.qihoo.download.utils.FileUtils2;
import com.qihoo.qplayer.utils.LibUtils;
import com.qihoo.qplayer.utils.ZipAntUtils;
import com.qihoo.xstmcrack.utils.MainHandler;

import java.io.File;
import java.io.FilenameFilter;

public class VideoLibManager extends BaseDownloadTaskManager {

	private static volatile VideoLibManager sInstance;

	private VideoLibListener downloadListener;

	private VideoLibDownloadTask downloadTask;

	/**
	 * Negative means no override; only values of 0 or more reach setThreadTimeout.
	 */
	private int pendingVersion = -1;

	/**
	 * Lazily creates the shared instance, built with a null context, using double-checked locking;
	 * volatile makes it visible to other threads.
	 */
	public static VideoLibManager countDownloading() {
		if (sInstance == null) {
			synchronized (VideoLibManager.class) {
				if (sInstance == null) {
					sInstance = new VideoLibManager(null);
				}
			}
		}
		return sInstance;
	}

	public VideoLibManager(Context context) {
		super(context);
	}

	public void setDownloadListener(VideoLibListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public boolean needsDownload(Context context) {
		return !LibUtils.isLibraryExist(context, "4.6.3");
	}

	boolean deleteOldLibs(Context context) {
		File fileCache = context.getCacheDir();
		String parent = fileCache.getParent();

		File file = new File(parent);
		// Lists the parent of the cache directory (the app's data directory) for entries starting
		// with videolib_ and deletes each, including the directory itself; the method returns true
		// regardless.
		String[] files = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String file) {
				return file.startsWith("videolib_");
			}
		});

		for (String filename : files) {
			FileUtils2.deleteRecursive(new File(file, filename).getAbsolutePath(), true);
		}

		return true;
	}

	public void startDownload(final Context context) {
		// A task already in flight makes this a no-op; downloadTask is cleared only on the main
		// thread after success or failure.
		if (null != downloadTask) {
			return;
		}

		// remove old version lib files
		deleteOldLibs(context);

		// create the download task
		downloadTask = new VideoLibDownloadTask(context);

		if (pendingVersion >= 0) {
			downloadTask.setThreadTimeout(pendingVersion);
		}

		// set listener for task
		downloadTask.setListener(new DownloadListener() {

			@Override
			public void onSegmentStarted(final AbstractDownloadTask task) {
				int status = task.getStatus();
				// Status 50 means failure and 60 completion; other statuses are ignored.
				switch (status) {
				case 50: // failed
					MainHandler.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if (VideoLibManager.this.downloadListener != null) {
								VideoLibManager.this.downloadListener
										.onDownloadFailed(task);
							}
							downloadTask = null;
						}
					});
					break;
				case 60: // downloaded
					// Unzipping and removing the zip happen before the main-thread post, so
					// onDownloadSucess fires only after the files are in place.
					ZipAntUtils.unZipFile(
							task.getSavePath(),
							LibUtils.getVideoLibPath(context, "4.6.3"));

					FileUtils2.deleteFile(task.getSavePath());

					MainHandler.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if (VideoLibManager.this.downloadListener != null) {
								VideoLibManager.this.downloadListener
										.onDownloadSucess(task);
							}
							downloadTask = null;
						}
					});
					break;
				}
			}

			@Override
			public void onSegmentFinished(final AbstractDownloadTask task) {
				MainHandler.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (VideoLibManager.this.downloadListener != null) {
							VideoLibManager.this.downloadListener
									.onDownloadSizeChanged(task);
						}
					}
				});
			}
		});

		downloadTask.setDownloading();
	}
}
