package app.cloud.client.sdk.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes of the device, primary first, found through the app's external files folders
 * (".../Android/data/<package>/files" on each volume).
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static List<StorageVolume> getStorageVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<>();
        if (context == null) {
            return volumes;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int cut = path.indexOf("/Android/data/");
            File root = cut > 0 ? new File(path.substring(0, cut)) : dirs[i];
            StorageVolume volume = new StorageVolume(root, i == 0);
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            android.os.storage.StorageVolume system = manager == null ? null : manager.getStorageVolume(dirs[i]);
            if (system != null && !TextUtils.isEmpty(system.getDescription(context))) {
                volume.name = system.getDescription(context);
            }
            volumes.add(volume);
        }
        return volumes;
    }

    /**
     * Root paths of the mounted storages, primary first: the external storage directory plus the
     * entries of the SECONDARY_STORAGE environment variable (":"-separated) that exist.
     */
    public static List<String> getRootDirs() {
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(":")) {
                if (!TextUtils.isEmpty(path) && new File(path).isDirectory() && !roots.contains(path)) {
                    roots.add(path);
                }
            }
        }
        return roots;
    }

    /** The primary shared storage root, the default place for downloads. */
    public static String getDefaultSdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** True when path is (or can be made) a folder the app can write to. */
    public static boolean isWritablePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
