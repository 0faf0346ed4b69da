/*
 * Adds compression mode, encryption mode and device name fields to a DownloadBlock for upload use.
 */
package app.cloud.upload;

import app.download.manager.DownloadBlock;

public class UploadBlockInfo extends DownloadBlock {

    public int compressMode;
    public String encryptMode;
    public String deviceName;
}
