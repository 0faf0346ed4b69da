/*
 * Mutable per-download state: target folder and path, content hash, source host, request time,
 * size, conversion flag.
 */
package app.preview;

import app.task.net.ServerHost;

import java.io.File;

public class DownloadTask {

    public boolean cacheEnabled = false;
    public String fileHash;
    public String filePath;
    public File baseDir;
    public ServerHost request;
    public String requestTime;
    public Long fileSize;

}
