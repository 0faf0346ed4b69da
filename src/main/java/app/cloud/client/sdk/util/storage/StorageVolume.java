package app.cloud.client.sdk.util.storage;

import android.os.Environment;

import java.io.File;

/**
 * One storage volume the app can save downloads to: path is the volume root.
 */
public class StorageVolume {
    public String path;
    public File rootDir;
    public boolean primary;

    public StorageVolume(File rootDir, boolean primary) {
        this.rootDir = rootDir;
        this.path = rootDir.getAbsolutePath();
        this.primary = primary;
    }

    /** Mounted read-write. */
    public boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(rootDir));
    }
}
