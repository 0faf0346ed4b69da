/*
 * Facade that builds one BackupUploader from the session and forwards every start, stop, listener,
 * lifecycle and queue call to it unchanged. It holds no state of its own, so its destroyed state
 * and pending items are those of the uploader.
 */
package app.backup.media;

import app.backup.UserSession;
import app.async2.Lifecycle;
import backup.listener.BackupListener;
import app.cloud.upload.UploadQueue;

/**
 * Manage upload/backup tasks, to backup user's pictures and videos on background.
 */
public class BackupManager implements BackupCallback, Lifecycle {

    /**
     * Final and created once in the constructor, so every forwarded call reaches the same
     * uploader.
     */
    public final BackupUploader uploader;

    public BackupManager(UserSession session) {
        this.uploader = new BackupUploader(session);
    }

    @Override
    public void stopBackup() {
        this.uploader.stopBackup();
    }

    public void addListener(final BackupListener listener) {
        this.uploader.addUploadListener(listener);
    }

    /**
     * 是否存在等待上传的记录
     */
    public boolean hasPendingItems() {
        return this.uploader.hasPendingItems();
    }

    public void removeListener(BackupListener listener) {
        this.uploader.removeUploadListener(listener);
    }

    @Override
    public void release() {
        this.uploader.release();
    }

    @Override
    public void markDestroyed() {
        this.uploader.markDestroyed();
    }

    public UploadQueue getUploadRecord() {
        return this.uploader.getJobQueue();
    }

    @Override
    public boolean isDestroyed() {
        return this.uploader.isDestroyed();
    }

    @Override
    public void startBackup() {
        this.uploader.startBackup();
    }


}
