/*
 * Coordinates, for the whole process, the fetching of the player's native library. start removes
 * old videolib_ entries that sit beside the cache directory, creates a LibraryDownloader, applies
 * the retry count and wires up a ManagerCallback that reports to the registered DownloadListener.
 * The downloader field also serves as an in-progress flag, which the notify tasks clear when a
 * download ends.
 */
package app.download.manager2;

import android.content.Context;

import com.qihoo.qplayer.utils.LibUtils;

import app.download.DownloadTaskManager;
import app.download.cache.FileUtils2;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadManager extends DownloadTaskManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * manager to other threads.
     */
    public static volatile DownloadManager instance = null;
    public LibraryDownloader downloader;
    public DownloadListener listener;
    /**
     * A negative value keeps the downloader's default retry count; start applies only values of
     * zero or more.
     */
    public int priority = -1;

    public DownloadManager(Context context) {
        super(context);
    }

    public static DownloadListener getListener(DownloadManager manager) {
        return manager.listener;
    }

    public static void setDownloader(DownloadManager manager, LibraryDownloader downloader) {
        manager.downloader = downloader;
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(null);
                }
            }
        }
        return instance;
    }

    public boolean clearOldLibs(Context context) {
        // Scans the parent of the cache directory for entries whose names begin with videolib_.
        File buildDir = context.getCacheDir();
        String parentDir = buildDir.getParent();
        File parentFile = new File(parentDir);
        String[] oldLibPaths = parentFile.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("videolib_");
            }

        });
        for (String libPath : oldLibPaths) {
            // list() only yields names, resolve them against the scanned directory
            FileUtils2.deleteRecursively(new File(parentDir, libPath).getAbsolutePath(), true);
        }
        return true;
    }

    public void start(Context context) {
        // A non-null downloader means a download is already running, so repeated calls do nothing
        // until a notify task clears it.
        if (downloader != null)
            return;
        clearOldLibs(context);
        downloader = new LibraryDownloader(context);
        if (priority >= 0) {
            downloader.setRetryCount(priority);
        }
        downloader.setListener(new ManagerCallback(this, context));
        downloader.markStarted();
    }

    public boolean isLibraryMissing(Context context) {
        return !LibUtils.isLibraryExist(context, "4.6.3");
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

}
