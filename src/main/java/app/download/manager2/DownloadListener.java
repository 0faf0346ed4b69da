/*
 * Callbacks that report a library download's failure, its success and changes in its size, each
 * for a given task.
 */
package app.download.manager2;

import app.download.DownloadTask;

/**
 * 播放器播放库下载结果回调
 */
public interface DownloadListener {
	void onDownloadFailed(DownloadTask task);

	void onDownloadSucess(DownloadTask task);

	void onDownloadSizeChanged(DownloadTask task);
}
