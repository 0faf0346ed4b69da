/*
 * Download block data extended with the upload fields tid, found and qid.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockInfo;

public class UploadBlockInfo extends DownloadBlockInfo {
    public String tid;
    public int found;
    public String qid;
}
