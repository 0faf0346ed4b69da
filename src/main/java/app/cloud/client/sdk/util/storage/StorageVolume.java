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
    /** Name shown for the volume (the system's description when known, else the folder name). */
    public String name;

    public StorageVolume(File rootDir, boolean primary) {
        this.rootDir = rootDir;
        this.path = rootDir.getAbsolutePath();
        this.primary = primary;
        this.name = rootDir.getName();
    }

    /** Mounted read-write. */
    public boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(rootDir));
    }
}
