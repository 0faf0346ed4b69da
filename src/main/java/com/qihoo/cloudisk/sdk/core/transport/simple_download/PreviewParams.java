/*
 * Mutable holder for one preview run's target location, server details and expected content,
 * filled by buildDownloadInfo and partly overwritten from doc metadata.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

import com.qihoo.cloudisk.sdk.core.net.ServerHost;

import java.io.File;

class PreviewParams {
    public File dir;
    public String filePath;
    public String fileHash;
    public ServerHost host;
    public String dt;
    public Long fileSize;
    public boolean useDocApi = false;

}
