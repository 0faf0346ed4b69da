package com.qihoo.cloudisk.sdk.core.sdcard;

import android.os.Environment;

/**
 * The shared external storage: whether it is mounted and where it is.
 */
public class PathUtils {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
