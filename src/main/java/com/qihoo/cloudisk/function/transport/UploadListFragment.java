/*
 * Upload tab of the transfer list, using job type 1. It loads records through the shared
 * TransportManager for this space type and shows either an empty message or the list. It registers
 * itself as both listener and observer on the space's UploadClient. Start, finish, progress, job
 * finish and job error events all go through requestRefresh, so bursts of progress updates turn
 * into throttled reloads. Info, pause and resume events are ignored.
 */
package com.qihoo.cloudisk.function.transport;

import com.qihoo.cloudisk.sdk.core.transport.TransferRecord;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadClient;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadObserver;

import java.util.List;

import rx.functions.Action1;

/**
 * 正在上传项目及方法
 */
public class UploadListFragment extends TransportListFragment implements UploadObserver, UploadListener {
    @Override
    protected int getJobType() {
        return 1;
    }

    @Override
    protected void loadJobs() {
        // The callback switches the status view and then passes the result to the adapter, even
        // when it is null or empty.
        jobLoader.query(new Action1<List<TransferRecord>>() {
                            @Override
                            public void call(List<TransferRecord> jobs) {
                                handleJobs(jobs);
                            }

                            public void handleJobs(List<TransferRecord> jobs) {
                                if (jobs == null || jobs.isEmpty()) {
                                    statusView.showEmptyMessage("暂无上传任务");
                                } else {
                                    statusView.showContent();
                                }
                                adapter.setJobs(jobs);
                            }
                        },
          getListContext().getSpaceType());
    }

    // 注册上传领域监听
    @Override
    public void registerListeners() {
        // unregisterListeners resolves the client the same way, from the list context's space
        // type, so removal targets the client registered here.
        final UploadClient uploader = getListContext().getUploadManager();
        uploader.addListener(this);
        uploader.addObserver(this);
    }

    // 取消上传领域监听
    @Override
    public void unregisterListeners() {
        final UploadClient uploader = getListContext().getUploadManager();
        uploader.removeListener(this);
        uploader.removeObserver(this);
    }

    @Override
    public void onUploadStart() { // 开始上传
        requestRefresh(); // 数据视图刷新
    }

    @Override
    public void onFinish() { // 上传停止
        requestRefresh();
    }

    @Override
    public void onProgress(UploadTaskQueue queue) { // 上传进度条
        // Progress can fire often. requestRefresh reloads at once only when more than 750 ms have
        // passed since the last run, and otherwise postpones the reload.
        requestRefresh();
    }

    @Override
    public void onJobFinish(UploadJobInfo job) {
        requestRefresh();
    }

    /**
     * Info, pause and resume events do not trigger a reload.
     */
    @Override
    public void onJobInfo(UploadJobInfo job) {

    }

    @Override
    public void onJobPause(UploadJobInfo job) {

    }

    @Override
    public void onJobResume(UploadJobInfo job) {

    }

    @Override
    public void onJobError(UploadJobInfo job, Throwable cause) {
        requestRefresh();
    }
}
