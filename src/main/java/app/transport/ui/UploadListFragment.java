/*
 * Upload page of the transfer list. It reports page type 1, listens to the upload queue from the
 * data source, and reloads the completed tasks for its space type when queue or task-state events
 * arrive. Each of those events goes through scheduleRefresh, so a burst becomes at most one
 * immediate reload plus one delayed one. onStarted, onBackupResult and onResumed trigger no
 * reload.
 */
package app.transport.ui;

import app.cloud.transfer.TaskInfo;
import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadJobWrapper;
import app.cloud.upload.UploadQueue;
import upload.listener.QueueListener;
import upload.listener.StateListener;

import java.util.List;

import rx.functions.Action1;

public class UploadListFragment extends TransportListFragment implements QueueListener, StateListener {
	@Override
	public int getPageType() {
		return 1;
	}

	@Override
	public void registerListeners() {
		// registerListeners and unregisterListeners both fetch the wrapper through getTaskQueue,
		// so removal targets the same space type's queue as the earlier additions.
		UploadJobWrapper wrapper = getProvider().getTaskQueue();
		wrapper.addQueueListener(this);
		wrapper.addStateListener(this);
	}
	
	@Override
	public void unregisterListeners() {
		UploadJobWrapper wrapper = getProvider().getTaskQueue();
		wrapper.removeQueueListener(this);
		wrapper.removeStateListener(this);
	}
	
	@Override
	public void loadData() {
		dataLoader.queryCompletedTasks(new Action1<List<TaskInfo>>() {
			@Override
			public void call(List<TaskInfo> taskInfos) {
				// A null or empty result shows the empty message. The list is passed to the
				// adapter either way.
				if (taskInfos != null && !taskInfos.isEmpty()) {
					statusView.showContent();
				} else {
					statusView.showEmptyMessage("暂无上传任务");
				}
				adapter.setJobs(taskInfos);
			}
		}, getProvider().getTaskCount());
	}

	@Override
	public void onQueued(UploadQueue queue) {
		scheduleRefresh();
	}
	
	@Override
	public void onStarted(UploadJobInfo info) {
	}
	
	@Override
	public void onCompleted() {
		scheduleRefresh();
	}
	
	@Override
	public void onBackupResult(UploadJobInfo info) {
	}
	
	@Override
	public void onStopped() {
		scheduleRefresh();
	}
	
	@Override
	public void onCancelled(UploadJobInfo info) {
		scheduleRefresh();
	}
	
	@Override
	public void onResumed(UploadJobInfo info) {
	}
	
	@Override
	public void onFailed(UploadJobInfo info, Throwable throwable) {
		scheduleRefresh();
	}
}
