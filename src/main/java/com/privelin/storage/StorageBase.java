/*
 * Base for storage classes, holding the chosen root path and static checks of the external storage
 * directory and its state.
 */
package com.privelin.storage;

import android.os.Environment;

import java.io.File;

public class StorageBase
{
    protected String sdPath = null;

    public static String getSdRootDir()
    {
        // The returned path ends with a separator, so callers append a folder name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static boolean isSdMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
