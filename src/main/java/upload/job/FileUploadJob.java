/*
 * Sends the task's whole local file in one updateUpload call rather than block by block. It uses
 * the same rule as block uploads to decide whether to encode the bytes with PayloadEncoder.
 * execute posts 5022 with the task on success, and returns false without posting if the task was
 * already destroyed. onError posts 5023 with a Serializable array holding the task and the error.
 */
package upload.job;

import app.task.net.RequestHolder;
import app.cloud.client.sdk.core.io.FileBlocks;
import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadJobInfo;
import app.common.dialog.AppUtils;
import app.cloud.client.sdk.core.util.PayloadEncoder;
import app.cloud.client.sdk.model.media.MediaTypes;

import java.io.IOException;
import java.io.Serializable;

/**
 * Uploads the whole file in a single request
 */
public class FileUploadJob extends UploadJob {

    public FileUploadJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() throws IOException {
        UploadJobInfo uploadTask = uploadWholeFile(jobInfo);

        if(uploadTask == null){
            return false;
        }

        postMessage(5022, uploadTask);
        return true;
    }

    public final UploadJobInfo uploadWholeFile(UploadJobInfo jobInfo) throws IOException {
        if(isDestroyed()){
            return null;
        }

        // The encoding rule is the same as for block uploads: an https host gets plain bytes, and any
        // other type is encoded.
        String encCode = jobInfo.source.isHttps == 1 ? "0" : "1";// 1 is encrypt

        RequestHolder requestHolder = new RequestHolder();
        // Reads from offset 0 for fileSize bytes, so fileSize must already hold the file length,
        // which HashJob sets. Because of the int cast, only sizes up to Integer.MAX_VALUE are read
        // as requested.
        requestHolder.content = FileBlocks.readBytes(jobInfo.localFile, 0, (int) jobInfo.fileSize);

        if (encCode.equals("1")) {
            requestHolder.content = PayloadEncoder.encode(requestHolder.content);
        }

        requestHolder.url = "file.dat";
        requestHolder.method = "file";
        requestHolder.mediaType = MediaTypes.FILE_CONTENT;

        // encCode is passed along, so the call gets the same code that decided the encoding above.
        manager.getCloudApi().updateUpload(jobInfo, encCode, requestHolder);

        return jobInfo;
    }

    @Override
    public void onError(Throwable e) {
        Serializable[] objects = new Serializable[]{jobInfo, e};
        AppUtils.asArray(objects);
        postMessage(5023, objects);
    }

}
