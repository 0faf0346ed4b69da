/*
 * Chooses, once per process, the base directory for the app's files and builds the epub and book
 * folder paths under it. The lazily created single instance sets the inherited sdPath in its
 * constructor.
 */
package com.privelin.storage;

import com.qihoo.cloudisk.App;
import com.privelin.log.AppLog;

import java.io.File;

public class AppFileStorage extends StorageBase
{

    private AppFileStorage()
    {
        // When storage is mounted, the app's own external files directory is used. If that
        // directory is unavailable, a named folder under the storage root is used instead. When
        // storage is not mounted, the internal files directory is used.
        if (isSdMounted())
        {
            File externalDir = App.getInstance().getExternalFilesDir(null);
            if (externalDir == null)
            {
                sdPath = getSdRootDir() + "360bookstore";
            } else
            {
                sdPath = externalDir.getAbsolutePath();
            }

        } else
        {
            sdPath = App.getInstance().getFilesDir().getAbsolutePath();
        }
        // Logged at error level, so the chosen path shows even where lower levels are filtered.
        AppLog.error(TAG, "mSDPath:" + sdPath);
    }

    public static AppFileStorage getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public final String getEpubDir()
    {
        return sdPath + "/epub/";
    }

    public final String getBookDir()
    {
        return sdPath + "/book/";
    }

    /** Where epub books are unzipped, one folder per book name. */
    public final String getUnzipRootPath()
    {
        return getEpubDir();
    }

    /**
     * The holder class is initialised on the first getInstance() call, so the path is chosen then
     * and the JVM guarantees the instance is built only once.
     */
    private static class InstanceHolder
    {
        public static final AppFileStorage INSTANCE = new AppFileStorage();
    }

    private static final String TAG = "InnerSDFile";

}
