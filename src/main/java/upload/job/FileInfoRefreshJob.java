package upload.job;

import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadJobInfo;
import app.common.dialog.AppUtils;

import java.io.Serializable;

/**
 * Refreshes the commit tokens of an upload task
 */
public class FileInfoRefreshJob extends UploadJob {
    public FileInfoRefreshJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() {
        // Only the two commit tokens are taken from the response; the rest of the task is left as
        // is.
        UploadJobInfo uploadTask = manager.getCloudApi().fetchUploadInfo(task2);
        task2.commitToken = uploadTask.commitToken;
        task2.commitEToken = uploadTask.commitEToken;

        postMessage(5015, task2);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        Serializable[] objects = new Serializable[]{task2, e};
        AppUtils.asArray(objects);
        postMessage(5016, objects);
    }
}
