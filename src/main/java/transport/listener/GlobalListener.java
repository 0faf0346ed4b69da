package transport.listener;

import app.download.manager.DownloadCache;

/**
 * Whole-download callbacks with no job argument; only onBegin carries the DownloadCache.
 */
public interface GlobalListener {
	void onBegin(DownloadCache cache);

	void onComplete();
	
	void onCancel();
}
