/*
 * Uploads one block of the task's local file. It reads blockSize bytes starting at blockOffset and
 * checks the count. Unless the host is https, it encodes the bytes with PayloadEncoder. It then
 * passes them to isUploaded together with the encoding code. execute posts 5012 with the task and
 * block after the call returns, and returns false without posting when the task is destroyed.
 * onError sets the block's downloaded count to 0 and posts 5013 with the task, block and error.
 */
package upload.job;

import app.log.LogHelper;
import app.task.net.RequestHolder;
import app.cloud.client.sdk.core.io.FileBlocks;
import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import app.cloud.client.sdk.core.util.PayloadEncoder;
import app.cloud.client.sdk.model.media.MediaTypes;
import app.manager.ErrorHandler;

import java.io.IOException;

/**
 * Uploads a single block of a file
 */
public class BlockUploadJob extends UploadJob {
    /**
     * The block this job uploads; its blockOffset and blockSize select the bytes read from the
     * local file.
     */
    public UploadBlockInfo block;

    public BlockUploadJob(UploadJobInfo task, UploadBlockInfo uploadBlockInfo, TransferContext manager) {
        super(task, manager);

        this.block = uploadBlockInfo;
    }

    @Override
    public boolean execute() {
        try {
            if(!uploadBlock(jobInfo, block)){
                return false;
            }
        } catch (Throwable e) {
            // A thrown error is handed to ErrorHandler, which rethrows it, so run() passes it to
            // onError and 5012 is not posted.
            ErrorHandler.handleException(e, true);
        }

        postMessage(5012, jobInfo, block);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        // downloaded is cleared before posting, so anything handling 5013 sees the block at 0.
        block.downloaded = 0;
        postMessage(5013, jobInfo, block, e);
    }

    public final boolean uploadBlock(UploadJobInfo jobInfo, UploadBlockInfo block) throws IOException {
        if(isDestroyed()){
            return false;
        }

        // An https block host (source.isHttps 1) gets plain bytes with code "0". Any other type encodes the payload and
        // sends "1".
        String encCode = jobInfo.source.isHttps == 1 ? "0": "1";// 1 is encrypt
        RequestHolder requestHolder  = new RequestHolder();
        requestHolder.content = FileBlocks.readBytes(jobInfo.localFile, block.blockOffset, block.blockSize);
        //check the read size
        if (requestHolder.content.length != block.blockSize) {
            throw new RuntimeException("Error: not expected size. Expected " + block.blockSize + ", actual+aes: " + requestHolder.content.length);
        }

        if(encCode.equals("1")){
            requestHolder.content = PayloadEncoder.encode(requestHolder.content);
        }

        requestHolder.method = "file";
        requestHolder.mediaType = MediaTypes.FILE_CONTENT;
        requestHolder.url = "file.dat";

        LogHelper.debugTagged("transfer", "Start uploading block: " + block);

        try {
            // The return value is not used; success means the call returned without throwing.
            manager.getCloudApi().isUploaded(jobInfo, block, encCode, requestHolder);
            LogHelper.debugTagged("transfer", "Finished uploading block: " + block);

            return true;
        }
        catch (Throwable e){
            LogHelper.debugTagged("transfer", "Upload block error: " + block + ". Job already failed " + jobInfo.failureBlockCount + " times. " + jobInfo.toString());
            throw e;
        }
    }

}
