/*
 * Asks the cloud API for an upload address for the task and posts 5020 with the task and the
 * returned NodeModel. execute returns true whenever the request does not throw, and onError posts
 * 5021 with the task and the error.
 */
package upload.job;

import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/**
 * Requests upload node information from the server
 */
public class FetchTokenJob extends UploadJob {
    public FetchTokenJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() {
        NodeModel nodeModel = manager.getCloudApi().requestUploadAddress(jobInfo);

        postMessage(5020, jobInfo, nodeModel);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        postMessage(5021, jobInfo, e);
    }
}
