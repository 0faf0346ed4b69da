/*
 * Implements every QueueListener and StateListener callback with an empty body. It can be
 * registered as a listener that ignores all events, or extended to override only the callbacks
 * that are needed.
 */
package upload.listener;

import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;

/**
 * No-operation implementation of {@link QueueListener} and {@link StateListener}
 */
public class NoOpJobListener implements QueueListener, StateListener {
    @Override
    public void onQueued(UploadQueue queue) {
    }

    @Override
    public void onStarted(UploadJobInfo taskItem) {
    }

    @Override
    public void onBackupResult(UploadJobInfo taskItem) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onResumed(UploadJobInfo taskItem) {
    }

    @Override
    public void onCancelled(UploadJobInfo taskItem) {
    }

    @Override
    public void onFailed(UploadJobInfo taskItem, Throwable e) {
    }
}
