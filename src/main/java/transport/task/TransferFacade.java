/*
 * Thin front for a TransferManager built from the given type. Listener registration, the activity
 * query, binding of the download manager and upload store, and the lifecycle calls all forward to
 * it unchanged. The type string reaches the manager's TransportDao.
 */
package transport.task;

import app.async2.Lifecycle;
import app.cloud.upload.UploadJobWrapper;
import app.download.manager.DownloadManager2;

public class TransferFacade implements TransferTag, Lifecycle {
    public final TransferManager manager;

    public TransferFacade(String type) {
        manager = new TransferManager(type);
    }

    public void addStateListener(StateListener listener) {
        manager.addStateListener(listener);
    }

    public boolean isDownloading() {
        return manager.isDownloading();
    }

    public void removeStateListener(StateListener listener) {
        manager.removeStateListener(listener);
    }

    /**
     * Binding replaces any earlier download manager; see TransferManager.bindTask.
     */
    public void bindTask(DownloadManager2 task) {
        manager.bindTask(task);
    }

    public void bindStore(UploadJobWrapper store) {
        manager.bindStore(store);
    }

    @Override
    public void release() {
        manager.release();
    }

    @Override
    public void markDestroyed() {
        manager.markDestroyed();
    }

    @Override
    public boolean isDestroyed() {
        return manager.isDestroyed();
    }
}
