/*
 * Ties a download directory to an account with a ".u" marker file that holds the Base64 encoding
 * of "uname/uid". writeMarker creates the marker once under the session user root directory.
 * findBackupDirAt walks numbered directory names under a root and returns the first one whose
 * marker is missing or matches the account. Both paths build the marker text with
 * computeMarkerHash, so a marker that was written compares equal when read back through
 * readMarker.
 */
package app.backup;

import android.os.Environment;
import android.text.TextUtils;

import app.manager.GlobalManager;
import app.common.util.Base64Codec;
import app.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BackupMarker {

    // Writes a ".u" marker that ties the download directory to the given account
    public static void writeMarker(String uname, String uid) {
        File dir = GlobalManager.getSession().userDirs
                .getRootDir();

        File flag = new File(dir, ".u");
        // An existing marker is left unchanged, even when it was written for a different account.
        if (flag.exists()) {
            return;
        }

        try {
            if (!flag.getParentFile().exists()) {
                flag.getParentFile().mkdirs();
            }

            // Any IOException from here on is only printed, which can leave no marker file or an
            // empty one.
            flag.createNewFile();
            String marker = computeMarkerHash(uname, uid);

            FileOutputStream os = new FileOutputStream(flag);
            try {
                os.write(marker.getBytes());
            } finally {
                IoUtils.closeQuietly(os);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String findBackupDir(String root, String uname, String uid) {
        return findBackupDirAt(0, root, uname, uid);
    }

    // Returns the first numbered directory that has no marker or is marked for this account
    public static String findBackupDirAt(int index, String root,
                                         String uname, String uid) {

        // A null or empty root falls back to the external storage root.
        root = TextUtils.isEmpty(root) ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : root;
        String name = "示例网盘下载的文件";
        // Index 0 uses the bare name, and index 2 appends "(2)" to it.
        if (index > 0) {
            name += "(" + index + ")";
        }

        File parent = new File(root);
        File dir = new File(parent, name);
        File flag = new File(dir, ".u");

        // A directory without a marker, including one that does not exist yet, is free to use.
        // Only the directory name is returned, not the full path.
        if (!flag.exists()) {
            return dir.getName();
        }

        String text = readMarker(flag);
        String marker = computeMarkerHash(uname, uid);

        if (text.equals(marker)) {
            return dir.getName();
        } else {
            // A directory marked for another account is skipped by trying the next index.
            return findBackupDirAt(index + 1, root, uname, uid);
        }
    }

    public static String computeMarkerHash(String uname, String uid) {
        // For example, uname "a" and uid "1" give "a/1", and that string's bytes are then
        // Base64-encoded.
        String marker = String.format("%s/%s", uname, uid);
        String hash = Base64Codec.encode(marker.getBytes());
        return hash;
    }

    public static String findDefaultBackupDir(String uname, String uid) {
        String root = GlobalManager.getSession().settings
                .getSaveSdPath();

        return findBackupDirAt(0, root, uname, uid);
    }

    public static String readMarker(File flag) {
        String content = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(flag);
            // The buffer is sized to the whole file, since a marker is a short string.
            byte[] bytes = new byte[(int) flag.length()];
            in.read(bytes);
            content = new String(bytes, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On any caught exception, the content stays an empty string.
        return content;
    }
}
