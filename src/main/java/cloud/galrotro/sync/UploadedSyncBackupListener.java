/*
 * Provides no-op versions of the backup and upload-state listener callbacks, so a subclass such as
 * UploadedSync overrides only what it needs. Every method body here is empty.
 */
package cloud.galrotro.sync;

import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;
import backup.listener.BackupListener;
import upload.listener.StateListener;

public class UploadedSyncBackupListener implements BackupListener, StateListener {

    @Override
    public void onBackupStart() {

    }

    @Override
    public void onBackupEnd() {

    }

    @Override
    public void onBackupProgress(UploadQueue uploadQueue) {

    }

    @Override
    public void onBackupPrepared(UploadQueue queue) {

    }

    @Override
    public void onStarted(UploadJobInfo jobInfo) {

    }

    @Override
    public void onResumed(UploadJobInfo jobInfo) {

    }

    @Override
    public void onBackupCancel() {

    }

    @Override
    public void onCancelled(UploadJobInfo jobInfo) {

    }

    @Override
    public void onFailed(UploadJobInfo jobInfo, Throwable throwable) {

    }

    @Override
    public void onBackupError(Throwable e) {

    }

    @Override
    public void onBackupItem(UploadQueue queue) {

    }

    /**
     * UploadedSync overrides this to store the finished job as an uploaded item.
     */
    @Override
    public void onBackupResult(UploadJobInfo jobInfo) {
    }
}
