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
        // A null result means the job was stopped. Then false is returned and nothing is posted.
        UploadJobInfo refreshedTask = refreshTask(task2);

        if(refreshedTask == null){
            return false;
        }

        postMessage(5005, refreshedTask);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        // API errors copy their code and message onto the task before the failure is posted.
        if(e instanceof ApiException2){
            task2.errorNumber = ((ApiException2)e).errorCode;
            task2.errorDesc = ((ApiException2)e).errorMessage;
        }

        Serializable[] objects = new Serializable[]{task2, e};
        AppUtils.asArray(objects);
        postMessage(5006, objects);
    }

    /**
     * 刷新上载令牌
     */
    public final UploadJobInfo refreshTask(UploadJobInfo task2) throws IOException {
        if(isDestroyed()){
            return null;
        }
        task2.checkHeaders();
        // The signature covers the user ids, file hash, remote path and size. It must be built
        // after hashing and after any backup renaming of remotePath.
        String signature = CloudApi.buildSignature("qid",GlobalManager.getSession().user.qid,
                "eid",GlobalManager.getSession().user.eid,
                "fhash",task2.fileHash,
                "fname",task2.remoteFile,
                "fsize",Long.toString(task2.fileSize));
        UploadJobInfo item = manager.getCloudApi().refreshUploadAddress(task2, signature);
        // Only these six fields are taken from the response; everything else on task2 is kept.
        task2.autoCommit = item.autoCommit;
        task2.addressToken = item.addressToken;
        task2.source = item.source;
        task2.version = item.version;
        task2.nodeModel = item.nodeModel;
        task2.sameNode = item.sameNode;

        return task2;
    }
}
