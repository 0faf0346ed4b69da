/*
 * Upload commands on top of TaskControl: queue one file or a list of files for an owner qid, or
 * cancel several jobs by id.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import com.qihoo.cloudisk.sdk.core.transport.TaskControl;

import java.io.File;
import java.util.List;

public interface UploadApi extends TaskControl {
    void uploadFile(String ownerQid, File theFile, String remoteFile);

    void uploadFiles(String ownerQid, List<File> theFiles, String remoteDir);

    void cancelJobs(List<Long> jobIds);
}
