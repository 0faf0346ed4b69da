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
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                android.os.storage.StorageVolume system = storage == null ? null : storage.getStorageVolume(dirs[i]);
                if (system != null) {
                    volume.name = system.getDescription(context);
                }
            }
            volumes.add(volume);
        }
        return volumes;
    }

    /** Root of the primary storage volume. */
    public static String getDefaultSdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The folder exists (or can be made) and the app may write to it. */
    public static boolean isWritablePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** The path as shown to the user: under the primary volume, relative to its root. */
    public static String getDisplayPath(String path) {
        String root = getDefaultSdPath();
        if (path != null && path.startsWith(root + File.separator)) {
            return path.substring(root.length());
        }
        return path;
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
}
