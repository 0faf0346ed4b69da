/*
 * Base for the upload steps. It keeps the task as jobInfo and reports the job destroyed when there
 * is no task, the task's status is terminal, or the manager's lifecycle says so. A null lifecycle
 * does not count as destroyed.
 */
package upload.job;

import app.async2.Lifecycle;
import app.cloud.transfer.TransferContext;
import transport.step.TransferStep;
import app.cloud.upload.UploadJobInfo;

/**
 * Base upload job working on a single upload task
 */
public abstract class UploadJob extends TransferStep {
    public UploadJobInfo jobInfo;

    public UploadJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
        this.jobInfo = task;
    }

    @Override
    public boolean isDestroyed() {
        if(jobInfo == null || jobInfo.isTerminalStatus()){
            return true;
        }

        Lifecycle lifecycle = manager.getLifecycle();
        return lifecycle != null && lifecycle.isDestroyed();
    }
}
