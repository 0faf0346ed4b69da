/*
 * Callbacks for a backup run's lifecycle (start, end, cancel and error) and for upload-queue
 * preparation, item, progress and per-job result updates.
 */
package backup.listener;

import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;

public interface BackupListener
{
    public void onBackupStart();
    public void onBackupEnd();
    public void onBackupCancel();
    public void onBackupError(Throwable ex);
    public void onBackupPrepared(UploadQueue backupTasks);
    public void onBackupItem(UploadQueue backupTasks);
    public void onBackupResult(UploadJobInfo res);
    public void onBackupProgress(UploadQueue backupTasks);
}
