package app.backup.media;

import app.cloud.upload.UploadCallback;

/**
 * API for upload manager
 *
 */
public interface BackupService extends UploadCallback, BackupCallback {

}
