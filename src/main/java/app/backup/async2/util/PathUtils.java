package app.backup.async2.util;

import java.io.File;

/**
 * Path checks.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * False for a null or empty path.
     */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
