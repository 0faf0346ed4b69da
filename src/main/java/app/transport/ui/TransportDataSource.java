/*
 * Gives list views the upload queue, a task count and the unfinished download store.
 */
package app.transport.ui;

import app.download.manager.DownloadManager2;
import app.cloud.upload.UploadJobWrapper;

public interface TransportDataSource {
    UploadJobWrapper getTaskQueue();

    int getTaskCount();

    DownloadManager2 getUnfinishedStore();
}
