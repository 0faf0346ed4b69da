package upload.job;

import app.cloud.client.sdk.core.TransferLifecycle;
import app.cloud.client.sdk.core.transfer.TransferManager;
import transport.step.TransferStep;
import app.cloud.upload.UploadJobInfo;

/**
 * Base upload job working on a single upload task
 */
public abstract class UploadJob extends TransferStep {
    public UploadJobInfo task2;

    public UploadJob(UploadJobInfo task, TransferManager manager) {
        super(task, manager);
        this.task2 = task;
    }

    @Override
    public boolean shouldStop() {
        // A missing job, or one already in a terminal status, stops the step. After that a
        // destroyed lifecycle stops it, and a null lifecycle lets it continue.
        if(task2 == null || task2.isTerminalStatus()){
            return true;
        }

        TransferLifecycle lifecycle = manager.getLifecycle();
        return lifecycle != null && lifecycle.isDestroyed();
    }
}
