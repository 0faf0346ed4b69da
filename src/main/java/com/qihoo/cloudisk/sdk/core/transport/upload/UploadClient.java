/*
 * Public entry point for uploads that wraps one UploadTransport. Each UploadApi command goes to
 * the proxy returned by transport.getProxy(). Listeners, observers, cancelAll, cancel, isCancelled
 * and release go straight to the transport. newClient builds a plain transport named "upload".
 * newSafeBoxClient builds a SafeBoxUploadTask, which differs in name, client and task count.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import com.qihoo.cloudisk.sdk.SdkSession;
import com.qihoo.cloudisk.sdk.core.Cancelable;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadJobListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadProgressListener;

import java.io.File;
import java.util.List;

public class UploadClient implements Cancelable, UploadApi {

    private final UploadTransport transport;

    public static UploadClient newClient(SdkSession sdkSession) {
        return new UploadClient(new UploadTransport(sdkSession, "upload"));
    }

    public static UploadClient newSafeBoxClient(SdkSession sdkSession) {
        return new UploadClient(new SafeBoxUploadTask(sdkSession));
    }

    /**
     * Package-private, so outside this package clients come only from newClient or
     * newSafeBoxClient.
     */
    UploadClient(UploadTransport transport) {
        this.transport = transport;
    }

    /**
     * Returns the transport's own queue, so counters and job lists read here are the live state
     * the transport updates.
     */
    public UploadTaskQueue getQueue() {
        return transport.getQueue();
    }

    @Override
    public void uploadFiles(String ownerQid, List<File> theFiles, String remoteDir) {
        transport.getProxy().uploadFiles(ownerQid, theFiles, remoteDir);
    }

    @Override
    public void uploadFile(String ownerQid, File theFile, String remoteFile) {
        transport.getProxy().uploadFile(ownerQid, theFile, remoteFile);
    }

    @Override
    public void cancelTask(long jobId) {
        transport.getProxy().cancelTask(jobId);
    }

    @Override
    public void enableTypes(int... types) {
        transport.getProxy().enableTypes(types);
    }

    @Override
    public void enableDefaultTypes() {
        transport.getProxy().enableDefaultTypes();
    }

    @Override
    public void pauseAll() {
        transport.getProxy().pauseAll();
    }

    @Override
    public void pauseTask(long jobId) {
        transport.getProxy().pauseTask(jobId);
    }

    @Override
    public void clearWaiting() {
        transport.getProxy().clearWaiting();
    }

    @Override
    public void isRetryable(int taskId) {
        transport.getProxy().isRetryable(taskId);
    }

    @Override
    public void resumeTask(long jobId) {
        transport.getProxy().resumeTask(jobId);
    }

    @Override
    public void cancelJobs(List<Long> jobList) {
        transport.getProxy().cancelJobs(jobList);
    }

    public void addListener(UploadProgressListener listener) {
        transport.addListener(listener);
    }

    public void removeListener(UploadProgressListener listener) {
        transport.removeListener(listener);
    }

    /**
     * Observers become the transport's callbacks, a separate registry from the progress listeners
     * added by addListener.
     */
    public void addObserver(UploadJobListener observer) {
        transport.addCallback(observer);
    }

    public void removeObserver(UploadJobListener observer) {
        transport.removeCallback(observer);
    }

    @Override
    public void cancelAll() {
        // Unlike the commands above, this bypasses the proxy and calls the transport directly.
        transport.cancelAll();
    }

    @Override
    public void cancel() {
        transport.cancel();
    }

    @Override
    public boolean isCancelled() {
        return transport.isCancelled();
    }

    @Override
    public void release() {
        transport.release();
    }
}
