/*
 * Queue-level callbacks; only onQueued receives the UploadQueue itself.
 */
package upload.listener;

import app.cloud.upload.UploadQueue;

public interface QueueListener {
    void onQueued(UploadQueue queue);
    void onCompleted();
    void onStopped();
}
