/*
 * Drives the download list screen: it loads download records asynchronously and feeds them to the
 * adapter, showing an empty-state message when there are none. It registers itself with the
 * download manager as both job listener and state callback, and requests a refresh when a job
 * resumes or fails, when the manager starts or stops, and when its configuration changes.
 * registerListeners and unregisterListeners must be called in pairs so the manager stops calling
 * this object once the list is torn down.
 */
package com.qihoo.cloudisk.function.transport;

import com.qihoo.cloudisk.sdk.core.transport.TransferRecord;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadManager2;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadStore;
import com.qihoo.cloudisk.sdk.core.transport.download.a.DownloadJobListener;
import com.qihoo.cloudisk.sdk.core.transport.download.a.DownloadStateListener;

import java.util.List;

import rx.functions.Action1;

public class DownloadTaskPresenter extends TransportListFragment implements DownloadJobListener, DownloadStateListener {

    @Override
    protected int getJobType() {
        // Returns the fixed value 2 as this list's job type for the base class.
        return 2;
    }

    @Override
    protected void loadJobs() {
        jobLoader.loadAsync(new Action1<List<TransferRecord>>() {
            @Override
            public void call(List<TransferRecord> jobs) {
                showJobs(jobs);
            }

            private void showJobs(List<TransferRecord> jobs) {
                // Null and empty lists both show the empty-state message, and the list, null
                // included, is still passed to the adapter.
                if (jobs != null && !jobs.isEmpty()) {
                    statusView.hide();
                } else {
                    statusView.showEmpty("将云盘中的文档、视频下载\n没网也能看呦");
                }
                adapter.setJobs(jobs);
            }

        }, getListContext().getDownloadJobs());
    }

    @Override
    public void registerListeners() {
        DownloadManager2 dowloadManager = getListContext().getDownloadManager();
        dowloadManager.addListener(this);
        dowloadManager.addCallback(this);
    }

    @Override
    public void unregisterListeners() {
        DownloadManager2 dowloadManager = getListContext().getDownloadManager();
        dowloadManager.removeListener(this);
        dowloadManager.removeCallback(this);
    }

    /**
     * Creation, pause, finish and stop are ignored; among job events only resume and failure
     * trigger a refresh.
     */
    @Override
    public void onJobCreated(DownloadJobInfo job) {
    }

    @Override
    public void onJobPaused(DownloadJobInfo job) {
    }

    @Override
    public void onJobResumed(DownloadJobInfo job) {
        requestRefresh();
    }

    @Override
    public void onJobFinished(DownloadJobInfo job) {
    }

    @Override
    public void onJobFailed(DownloadJobInfo job, Throwable err) {
        requestRefresh();
    }

    @Override
    public void onJobStopped(DownloadJobInfo job) {
    }

    @Override
    public void onStarted() {
        requestRefresh();
    }

    @Override
    public void onStopped() {
        requestRefresh();
    }

    @Override
    public void onConfigChanged(DownloadStore store) {
        requestRefresh();
    }

}
