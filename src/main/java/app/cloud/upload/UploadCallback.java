/*
 * Adds single-file and batch upload requests, plus block removal by job id, to the TransferControl
 * operations; UploadJobWrapper forwards all of these to its task.
 */
package app.cloud.upload;

import app.cloud.transfer.TransferControl;

import java.io.File;
import java.util.List;

public interface UploadCallback extends TransferControl {
    void uploadFile(String remoteRootDir, final File mF, final String remote);

    void removeBlocks(List<Long> jobIds);

    void uploadFiles(String remoteRootDir, final List<File> listFiles, final String remoteRootPath);
}
