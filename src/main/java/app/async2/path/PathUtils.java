package app.async2.path;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Local paths as the transfer and upload screens show them: a path under the phone's shared
 * storage is shown relative to it ("/Download/a.txt"), any other path as it is.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String toDisplayPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.equals(root)) {
            return File.separator;
        }
        if (path.startsWith(root + File.separator)) {
            return path.substring(root.length());
        }
        return path;
    }

    /**
     * The shared storage root is shown as "/", any other folder or file by its name.
     */
    public static String getDisplayName(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (file.getAbsolutePath().equals(root)) {
            return File.separator;
        }
        return file.getName();
    }
}
