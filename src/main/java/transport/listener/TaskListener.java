/*
 * Per-job download callbacks, each carrying the affected DownloadJobInfo; ListenerHub implements
 * it to fan each call out to its task listeners.
 */
package transport.listener;

import app.download.manager.DownloadJobInfo;

public interface TaskListener {
	void onStart(DownloadJobInfo task);

	void onPause(DownloadJobInfo task);
	
	void onResume(DownloadJobInfo task);

	void onStop(DownloadJobInfo task);

	void onError(DownloadJobInfo task, Throwable error);
	
	void onFinish(DownloadJobInfo task);
}
