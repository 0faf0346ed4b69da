package app.async2.io;

import java.io.File;

/**
 * Deletes a local file by path; a null path or a missing file is ignored.
 */
public final class FileCleaner {
    private FileCleaner() {
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
