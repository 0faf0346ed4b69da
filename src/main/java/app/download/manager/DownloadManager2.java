/*
 * Thin facade over a DownloadManager: job control calls (pause, resume, restart, retry, remove,
 * add) go through the manager's transfer callback, while listeners, lifecycle flags, file lookup
 * and the cache go straight to the manager itself. The two static factories decide which
 * repository backs the facade, a plain DownloadManager named "download" or a
 * SafeBoxDownloadRepository, and nothing else in the class varies between them.
 */
package app.download.manager;

import app.async2.Lifecycle;
import app.backup.UserSession;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import transport.listener.GlobalListener;
import transport.listener.TaskListener;

import java.io.File;
import java.util.List;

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

	@Override
	public void addDownloadTasks(List<NodeModel> files, String nid, int type) {
		repository.getTransferCallback().addDownloadTasks(files, nid, type);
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
		repository.markDestroyed();
	}

	public void addStateListener(GlobalListener sync) {
		repository.addStateListener(sync);
	}

	/**
	 * Delegates to getTargetFile; the manager, not this facade, decides the path from node and
	 * type.
	 */
	public File getLocalFile(NodeModel node, int type) {
		return repository.getTargetFile(node, type);
	}

	@Override
	public void pauseJob(long id) {
		repository.getTransferCallback().pauseJob(id);
	}

	@Override
	public void restartJobs(int... fromStatuses) {
		repository.getTransferCallback().restartJobs(fromStatuses);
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
	public void retryJob(long id) {
		repository.getTransferCallback().retryJob(id);
	}

	public void removeStateListener(GlobalListener sync) {
		repository.removeStateListener(sync);
	}

	@Override
	public void start() {
		repository.getTransferCallback().start();
	}

	/**
	 * Unlike pauseAll, this lifecycle pause goes to the manager directly, not through its transfer
	 * callback.
	 */
	@Override
	public void pause() {
		repository.pause();
	}

	@Override
	public void removeJobs(List<Long> ids, boolean deleteFile) {
		repository.getTransferCallback().removeJobs(ids, deleteFile);
	}

	@Override
	public void removeJob(long id) {
		repository.getTransferCallback().removeJob(id);
	}

	/**
	 * Returns whatever the manager's getQueue gives, typed as the DownloadCache.
	 */
	public DownloadCache getCache() {
		return repository.getQueue();
	}

	@Override
	public void restartAll(int status) {
		repository.getTransferCallback().restartAll(status);
	}

	/**
	 * Each call constructs a fresh DownloadManager named "download" for the given session and
	 * wraps it.
	 */
	public static DownloadManager2 createDownloadManager(UserSession session) {
		DownloadManager mgr = new DownloadManager(session, "download");
		DownloadManager2 impl = new DownloadManager2(mgr);
		return impl;
	}

	/**
	 * Same wrapping, but the backing repository uses the name "safe_box_download" and its own
	 * directory and cloud API.
	 */
	public static DownloadManager2 createSafeBoxManager(UserSession session) {
		SafeBoxDownloadRepository mgr = new SafeBoxDownloadRepository(session);
		DownloadManager2 impl = new DownloadManager2(mgr);
		return impl;
	}
}
