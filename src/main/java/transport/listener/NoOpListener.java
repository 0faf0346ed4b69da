/*
 * Implements both download listener interfaces with empty bodies, so one object can be registered
 * as either kind, or subclassed to override only the callbacks a caller needs; every callback here
 * does nothing.
 */
package transport.listener;

import app.download.manager.DownloadCache;
import app.download.manager.DownloadJobInfo;

public class NoOpListener implements GlobalListener, TaskListener {

	@Override
	public void onBegin(DownloadCache cache) {

	}

	@Override
	public void onStart(DownloadJobInfo task) {

	}

	@Override
	public void onPause(DownloadJobInfo task) {

	}

	@Override
	public void onResume(DownloadJobInfo task) {

	}

	@Override
	public void onStop(DownloadJobInfo task) {

	}

	@Override
	public void onComplete() {

	}
	
	@Override
	public void onError(DownloadJobInfo task, Throwable error) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFinish(DownloadJobInfo task) {

	}
}
