/*
 * Declares the callbacks a backup run reports through: lifecycle changes (prepare, resume, cancel,
 * error), the start, stop and finish of an UploadTaskQueue, and upload job details.
 */
package com.qihoo.cloudisk.sdk.core.backup.listener;

import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;

/**
 * Define the backup listener interface
 */
public interface BackupListener {

    public void onPrepare();

    public void onResume();

    public void onCancel();

    public void onError(Throwable error);

    public void onTaskStart(UploadTaskQueue taskQueue);

    public void onTaskStop(UploadTaskQueue taskQueue);

    public void onTaskFinish(UploadTaskQueue taskQueue);

    public void onJobInfo(UploadJobInfo jobInfo);
}
