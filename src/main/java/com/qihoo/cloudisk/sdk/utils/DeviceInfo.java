package com.qihoo.cloudisk.sdk.utils;

import android.os.StatFs;

/**
 * Device facts read from the system: free space of a mounted path.
 */
public class DeviceInfo {

    /**
     * Bytes free for the app on the file system holding path; 0 when it cannot be read.
     */
    public static long getAvailableBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static long getAvailableSize(String path) {
        return getAvailableBytes(path);
    }
}
