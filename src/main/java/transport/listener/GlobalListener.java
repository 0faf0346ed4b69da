package transport.listener;

import app.download.manager.DownloadCache;

/**
 * Whole-download callbacks with no job argument; only onBegin carries the DownloadCache. Despite
 * the names, onComplete fires when the download queue starts and onBegin, with the final counts,
 * when it has finished.
 */
public interface GlobalListener {
	void onBegin(DownloadCache cache);

	void onComplete();
	
	void onCancel();
}
