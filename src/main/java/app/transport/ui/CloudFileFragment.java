/*
 * Fills the cloud-download page of the transport list with tasks and keeps it current by listening
 * to the unfinished-download manager. Listeners are added and removed together on that manager,
 * loadData asks the loader for tasks and switches the status view between empty and content, and
 * several job events only schedule a refresh rather than patching rows.
 */
package app.transport.ui;

import app.cloud.transfer.TaskInfo;
import app.download.manager.DownloadCache;
import app.download.manager.DownloadJobInfo;
import app.download.manager.DownloadManager2;
import transport.listener.GlobalListener;
import transport.listener.TaskListener;

import java.util.List;

import rx.functions.Action1;

/**
 * Transport list page for cloud disk downloads.
 */
public class CloudFileFragment extends TransportListFragment implements GlobalListener, TaskListener {

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public void registerListeners() {
        // Registers as both a state listener and a task listener; unregisterListeners removes both
        // from the manager it obtains the same way, so the two methods must stay in step.
        DownloadManager2 mgr = getProvider().getUnfinishedStore();
        mgr.addStateListener(this);
        mgr.addListener(this);
    }

    @Override
    public void unregisterListeners() {
        DownloadManager2 mgr = getProvider().getUnfinishedStore();
        mgr.removeStateListener(this);
        mgr.removeListener(this);
    }

    @Override
    public void loadData() {
        dataLoader.loadTasks(new Action1<List<TaskInfo>>() {
            @Override
            public void call(List<TaskInfo> list) {
                // Null and empty lists both show the empty message, yet the list, even when null,
                // is still passed to the adapter.
                if (list == null || list.isEmpty()) {
                    statusView.showEmptyMessage("将云盘中的文档、视频下载\n没网也能看呦");
                } else {
                    statusView.showContent();
                }
                adapter.setJobs(list);
            }
        }, getProvider().getTaskCount());
    }

    @Override
    public void onStart(DownloadJobInfo job) {

    }

    @Override
    public void onResume(DownloadJobInfo job) {

    }

    @Override
    public void onPause(DownloadJobInfo job) {
        scheduleRefresh();
    }

    @Override
    public void onStop(DownloadJobInfo job) {

    }

    @Override
    public void onBegin(DownloadCache progress) {
        scheduleRefresh();
    }

    @Override
    public void onFinish(DownloadJobInfo result) {

    }

    @Override
    public void onCancel() {
        scheduleRefresh();
    }

    @Override
    public void onError(DownloadJobInfo jobInfo, Throwable e) {
        scheduleRefresh();
    }

    @Override
    public void onComplete() {
        scheduleRefresh();
    }
}
