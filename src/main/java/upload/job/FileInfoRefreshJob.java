/*
 * Fetches the task's upload info from the server and copies only commitToken and commitEToken onto
 * the local task before posting 5015. Every other field on jobInfo is left as it was. onError puts
 * the task and the error into a Serializable array and posts it as 5016.
 */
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
        UploadJobInfo uploadTask = manager.getCloudApi().fetchUploadInfo(jobInfo);
        jobInfo.commitToken = uploadTask.commitToken;
        jobInfo.commitEToken = uploadTask.commitEToken;

        postMessage(5015, jobInfo);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        Serializable[] objects = new Serializable[]{jobInfo, e};
        AppUtils.asArray(objects);
        postMessage(5016, objects);
    }
}
