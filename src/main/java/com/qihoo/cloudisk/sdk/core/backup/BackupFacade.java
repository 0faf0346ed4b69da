/*
 * Public entry point that forwards every call to one MediaBackupManager, built from the session in
 * the constructor. It exposes that manager's upload queue, its backup listeners and its start,
 * stop, cancel and release lifecycle.
 */
package com.qihoo.cloudisk.sdk.core.backup;

import com.qihoo.cloudisk.sdk.SdkSession;
import com.qihoo.cloudisk.sdk.core.Cancelable;
import com.qihoo.cloudisk.sdk.core.backup.listener.BackupListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;

public class BackupFacade implements BackupLifecycle, Cancelable {
    private final MediaBackupManager manager;

    public BackupFacade(SdkSession sdk) {
        this.manager = new MediaBackupManager(sdk);
    }

    /**
     * True only when the manager is not cancelled and its queue exists, is enabled and has at
     * least one pending job.
     */
    public boolean canAutoUpload() {
        return this.manager.loadJobsFromDb();
    }

    public UploadTaskQueue getUploadManager() {
        return this.manager.getQueue();
    }

    @Override
    public void startBackup() {
        this.manager.startBackup();
    }

    @Override
    public void stopBackup() {
        this.manager.stopBackup();
    }

    public void addListener(BackupListener li){
        this.manager.addUploadListener(li);
    }

    public void removeListener(BackupListener li){
        this.manager.removeUploadListener(li);
    }

    @Override
    public void cancel() {
        this.manager.cancel();
    }

    @Override
    public boolean isCancelled() {
        return this.manager.isCancelled();
    }

    /**
     * Detaches the manager from the network and battery monitors and clears its listeners, so call
     * it when the facade is discarded.
     */
    @Override
    public void release() {
        this.manager.release();
    }
}
