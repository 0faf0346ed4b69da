/*
 * Per-task callbacks; each receives the affected UploadJobInfo, and onFailed also receives a
 * Throwable.
 */
package upload.listener;

import app.cloud.upload.UploadJobInfo;

public interface StateListener {
    void onStarted(UploadJobInfo taskItem);
    void onBackupResult(UploadJobInfo taskItem);
    void onResumed(UploadJobInfo taskItem);
    void onCancelled(UploadJobInfo taskItem);
    void onFailed(UploadJobInfo taskItem, Throwable e);
}
