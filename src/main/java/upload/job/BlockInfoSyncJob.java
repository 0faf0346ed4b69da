/*
 * Sends the task's request data to the server through createUpload, takes the returned tid, and
 * copies each returned block's compressMode, deviceName and encryptMode onto the local block with
 * the same blockIndex. execute posts 5010 with the updated task on success. If the task is
 * destroyed before or after the server call, it returns false without posting. onError posts 5011
 * with the task and the error.
 */
package upload.job;

import app.task.net.RequestHolder;
import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import app.cloud.client.sdk.model.media.MediaTypes;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Creates the upload and updates upload block info
 */
public class BlockInfoSyncJob extends UploadJob {

    public BlockInfoSyncJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() throws JSONException {
        UploadJobInfo syncedTask = syncBlockInfo(jobInfo);

        if(syncedTask == null){
            return false;
        }

        postMessage(5010, syncedTask);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        postMessage(5011, jobInfo, e);
    }

    public final UploadJobInfo syncBlockInfo(UploadJobInfo jobInfo) throws JSONException {
        if(isDestroyed()){
            return null;
        }

        RequestHolder requestHolder = new RequestHolder();
        requestHolder.content = jobInfo.createRequestData().getBytes();
        requestHolder.url = "file.dat";
        requestHolder.method = "file";
        requestHolder.mediaType = MediaTypes.FILE_CONTENT;
        //fetch updated block info from server
        UploadJobInfo item = manager.getCloudApi().createUpload(this.jobInfo, requestHolder);

        // This is rechecked after the server call, so a task that became destroyed during it keeps
        // its tid and local blocks unchanged.
        if(isDestroyed()){
            return null;
        }

        jobInfo.tid = item.tid;
        //map upload params to local blocks, we need it for later uploading
        HashMap<Integer, UploadBlockInfo> blockInfoMap = new HashMap<Integer, UploadBlockInfo>();
        // The map is keyed by blockIndex so each local block finds its remote match in one lookup.
        // If the response repeats an index, the last entry wins.
        for (UploadBlockInfo blockInfo : item.blocks) {
            blockInfoMap.put(blockInfo.blockIndex, blockInfo);
        }
        //make consistence with the backend
        synchronized (jobInfo.blocks){
            // Every local blockIndex must appear in the response. Otherwise remoteBlock is null
            // and the first field copy throws NullPointerException.
            for(UploadBlockInfo localBlock : jobInfo.blocks){
                UploadBlockInfo remoteBlock = blockInfoMap.get(localBlock.blockIndex);
                localBlock.compressMode = remoteBlock.compressMode;
                localBlock.deviceName = remoteBlock.deviceName;
                localBlock.encryptMode = remoteBlock.encryptMode;
            }
        }

        return jobInfo;
    }

}
