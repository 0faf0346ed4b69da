/*
 * Callbacks that PreviewDownloader posts to the main thread: start, block progress, finished file,
 * failure.
 */
package app.preview;

import java.io.File;

public interface DownloadListener {

    void onPrepared();

    void onProgress(int success, int total);

    void onComplete(File file);

    void onError(PreviewDownloader downloader, Exception e);

}
