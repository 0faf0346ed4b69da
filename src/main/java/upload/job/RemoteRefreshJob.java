/*
 * Asks the server for a fresh upload address for the task. The request is signed with the session
 * user's qid and eid and the task's hash, remote name and size. execute posts 5005 with the
 * refreshed task, or returns false without posting if the task was already destroyed. onError
 * copies an ApiException2's code and message onto the task, then posts 5006 with the task and the
 * error.
 */
package upload.job;

import app.cloud.transfer.CloudApi;
import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadJobInfo;
import app.common.dialog.ApiException2;
import app.common.dialog.AppUtils;
import app.manager.GlobalManager;

import java.io.IOException;
import java.io.Serializable;

/**
 * Refreshes upload address information of a task
 */
public class RemoteRefreshJob extends UploadJob {
    public RemoteRefreshJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() throws IOException {
        UploadJobInfo refreshedTask = refreshTask(jobInfo);

        if(refreshedTask == null){
            return false;
        }

        postMessage(5005, refreshedTask);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        // Only ApiException2 supplies errorCode and errorMessage; any other error leaves
        // errorNumber and errorDesc as they were.
        if(e instanceof ApiException2){
            jobInfo.errorNumber = ((ApiException2)e).errorCode;
            jobInfo.errorDesc = ((ApiException2)e).errorMessage;
        }

        Serializable[] objects = new Serializable[]{jobInfo, e};
        AppUtils.asArray(objects);
        postMessage(5006, objects);
    }

    /**
     * 刷新上载令牌
     */
    public final UploadJobInfo refreshTask(UploadJobInfo jobInfo) throws IOException {
        if(isDestroyed()){
            return null;
        }
        jobInfo.checkHeaders();
        // The key/value pairs go in this order, and fsize is the decimal byte count, such as
        // "1200000". Identity comes from the session user, not from the task's ownerQid.
        String signature = CloudApi.buildSignature("qid",GlobalManager.getSession().user.qid,
                "eid",GlobalManager.getSession().user.eid,
                "fhash",jobInfo.fileHash,
                "fname",jobInfo.remoteFile,
                "fsize",Long.toString(jobInfo.fileSize));
        UploadJobInfo item = manager.getCloudApi().refreshUploadAddress(jobInfo, signature);
        // Only these six fields are taken from the response; everything else on jobInfo is kept.
        jobInfo.autoCommit = item.autoCommit;
        jobInfo.addressToken = item.addressToken;
        jobInfo.source = item.source;
        jobInfo.version = item.version;
        jobInfo.nodeModel = item.nodeModel;
        jobInfo.sameNode = item.sameNode;

        // Returns the same object it was given, updated in place.
        return jobInfo;
    }
}
