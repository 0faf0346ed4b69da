package app.download.manager;

import app.async2.Lifecycle;
import app.backup.UserSession;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import transport.listener.GlobalListener;
import transport.listener.TaskListener;

import java.io.File;
import java.util.List;

/**
 * Thin facade: every call goes straight to the wrapped DownloadManager or to its transfer
 * callback, and holds no state of its own.
 */
public class DownloadManager2 implements DownloadCallback, Lifecycle {
	private final DownloadManager repository;

	public DownloadManager2(DownloadManager mgr) {
		repository = mgr;
	}

	public void addListener(TaskListener task) {
		repository.addJobListener(task);
	}

	@Override
	public void pauseAll() {
		repository.getTransferCallback().pauseAll();
	}

	/**
	 * The repository's transfer callback must also implement DownloadCallback. Otherwise this cast
	 * throws ClassCastException, and updateTasks does the same.
	 */
	@Override
	public void reportFiles(List<NodeModel> files, String action, int trigger) {
		((DownloadCallback) repository.getTransferCallback()).reportFiles(files, action, trigger);
	}

	@Override
	public void resumeAll() {
		repository.getTransferCallback().resumeAll();
	}

	@Override
	public void release() {
		repository.release();
	}

	@Override
	public void markDestroyed() {
		repository.start();
	}

	public void addStateListener(GlobalListener sync) {
		repository.addStateListener(sync);
	}

	public File getLocalFile(NodeModel node, int type) {
		return repository.getTargetFile(node, type);
	}

	@Override
	public void setLimit(long maxSpeed) {
		repository.getTransferCallback().setLimit(maxSpeed);
	}

	@Override
	public void setPriority(int... bids) {
		repository.getTransferCallback().setPriority(bids);
	}

	public DownloadJobInfo findTask(String fid, String hash, int bid) {
		return repository.findJob(fid, hash, bid);
	}

	@Override
	public boolean isDestroyed() {
		return repository.isDestroyed();
	}

	public void removeListener(TaskListener task) {
		repository.removeJobListener(task);
	}

	@Override
	public void setTimeout(long readTimeout) {
		repository.getTransferCallback().setTimeout(readTimeout);
	}

	public void removeStateListener(GlobalListener sync) {
		repository.removeStateListener(sync);
	}

	@Override
	public void restart() {
		repository.getTransferCallback().restart();
	}

	@Override
	public void onStop() {
		repository.onStop();
	}

	@Override
	public void updateTasks(List<Long> keys, boolean full) {
		((DownloadCallback) repository.getTransferCallback()).updateTasks(keys, full);
	}

	@Override
	public void removeTask(long tid) {
		repository.getTransferCallback().removeTask(tid);
	}

	public DownloadCache getCache() {
		return repository.getQueue();
	}

	@Override
	public void setMaxConcurrency(int max) {
		repository.getTransferCallback().setMaxConcurrency(max);
	}

	/**
	 * Plain downloads use a DownloadManager named "download".
	 */
	public static DownloadManager2 createDownloadManager(UserSession session) {
		DownloadManager mgr = new DownloadManager(session, "download");
		DownloadManager2 impl = new DownloadManager2(mgr);
		return impl;
	}

	/**
	 * Safe-box downloads get their own repository, with its own name, download directory and cloud
	 * API, behind the same facade.
	 */
	public static DownloadManager2 createSafeBoxManager(UserSession session) {
		SafeBoxDownloadRepository mgr = new SafeBoxDownloadRepository(session);
		DownloadManager2 impl = new DownloadManager2(mgr);
		return impl;
	}
}
