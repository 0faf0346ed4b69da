/*
 * Base for one unit of transfer work run as a Runnable: run() calls the subclass's execute and
 * routes failures to its onError, and postMessage forwards results as messages to the shared
 * TransferContext's handler. A step has no lifecycle of its own; it reads as destroyed once its
 * job is terminal or the context's lifecycle is destroyed.
 */
package transport.step;

import app.async2.Lifecycle;
import app.cloud.transfer.TransferContext;
import app.common.dialog.ApiException2;
import app.download.manager.DownloadJobInfo;
import app.log.LogHelper;
import app.manager.GlobalManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class TransferStep implements Lifecycle, Runnable {
	/**
	 * Static and shared by every step; DownloadBlockStep skips the hash check for jobs whose scid
	 * is listed here.
	 */
	public static List<String> skippedHashes = new ArrayList<String>();
	public DownloadJobInfo task;
	public TransferContext manager;

	public TransferStep(DownloadJobInfo task, TransferContext manager) {
		this.task = task;
		this.manager = manager;
	}

	public void postMessage(int type, Object... data) {
		sendMessage(type, 0, 0, data);
	}

	/**
	 * The varargs array itself becomes Message.obj; when the context lifecycle is null or
	 * destroyed, the message is dropped and only logged.
	 */
	public void sendMessage(int type, int arg1, int arg2, Object... data) {
		Lifecycle lifecycle = manager.getLifecycle();
		if (lifecycle != null && (!lifecycle.isDestroyed())) {
			manager.getHandler().obtainMessage(type, arg1, arg2, data).sendToTarget();
		} else {
			LogHelper.debugTagged("step", "Manager is stopped, will not deliver message: " + type);
		}
	}

	@Override
	public void release() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void markDestroyed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDestroyed() {
		// A null context lifecycle counts as alive here, whereas sendMessage treats it as stopped.
		if (task == null || task.isTerminalStatus()) {
			return true;
		}
		Lifecycle ctxLifecycle = manager.getLifecycle();
		return ctxLifecycle != null && ctxLifecycle.isDestroyed();
	}

	public abstract void onError(Throwable throwable);

	public abstract boolean execute() throws IOException, JSONException;


	@Override
	public void run() {
		try {
			boolean result = execute();
			if (!result) {
				onError(new ApiException2("Do transport api error."));
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			GlobalManager globalManager = GlobalManager.getInstance();
			int actionType = globalManager.handleThrowable(e);
			// 1001 from the global handler: run the step once more
			if (actionType == 1001) {
				try {
					execute();
				} catch (Throwable e2) {
					e2.printStackTrace();
					LogHelper.logFormatted("event", "### FATAL, can not handle this exception in step " + getClass().getSimpleName() + e2);
					onError(e2);
				}
			} else {
				onError(e);
			}
		}

	}
}
