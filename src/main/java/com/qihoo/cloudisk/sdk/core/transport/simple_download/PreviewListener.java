/*
 * Callbacks that PreviewDownloader posts on the main thread: readiness, per-block progress with a
 * zero-based index, failure, and the finished file.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

import java.io.File;

public interface PreviewListener {
    void onPrepared();

    void onBlockDownloaded(int index, int total);

    void onError(PreviewDownloader downloader, Exception error);

    void onFinished(File file);
}
