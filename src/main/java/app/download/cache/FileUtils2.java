/*
 * Deletes single files and whole directory trees by path, returning whether the final delete
 * succeeded.
 */
package app.download.cache;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FileUtils2 {
    public static boolean deletePath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            Log.d("FileUtils", "path: " + path);
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes children depth first and always removes them. The root is removed only when
     * isDeleteRootPath is true, and a directory root only once it is empty; with false the tree is
     * emptied and the method returns false.
     */
    public static boolean deleteRecursively(String filePath, boolean isDeleteRootPath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles can return null on an I/O error, and the loop treats that as having no
            // children.
            for (int i = 0; files != null && i < files.length; i++) {
                deleteRecursively(files[i].getAbsolutePath(), true);
            }
        }
        if (isDeleteRootPath) {
            if (!file.isDirectory()) {
                return file.delete();
            } else {
                File[] remaining = file.listFiles();
                if (remaining != null && remaining.length == 0) {
                    return file.delete();
                }
            }
        }
        return false;
    }
}
