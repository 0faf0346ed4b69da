/*
 * Derives one user's folder layout: a root folder, named by BackupMarker from the user key and
 * fallback, sits under a base folder and holds three fixed subfolders. The constructor computes
 * the layout at once, so SdkConfig.init and a GlobalManager session with settings must already
 * exist. updateBaseDir stores a new save path and recomputes the layout. getUserDir builds a
 * separate path from the save path, app name and user key. Only File objects are built; no folders
 * are created here.
 */
package app.backup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.manager.GlobalManager;

public class UserDirs {
    public File filesDir, vaultDir, imageDir, rootDir;

    public final String fallback;

    public final String userKey;

    /**
     * rootDir is kept, so after this call getRootDir still returns a folder while getDirByType
     * returns null.
     */
    public void clearDirs() {
        this.filesDir = null;
        this.vaultDir = null;
        this.imageDir = null;
    }

    public File getFilesDir() {
        return filesDir;
    }

    public File getRootDir() {
        return rootDir;
    }

    public UserDirs(String userKey, String fallback) {
        this.userKey = userKey;
        this.fallback = fallback;
        computeDirs();
    }

    public final File resolveBaseDir() {
        AppSettings appSettings = GlobalManager.getSession().settings;
        String path = appSettings.getSaveSdPath();
        if (TextUtils.isEmpty(path)) {
            return SdkConfig.getExternalDir();
        } else {
            return new File(path);
        }
    }

    // Image sub type wins, then the private (vault) type, else the regular files dir.
    public File getDirByType(int type, int subType) {
        // For example, type 4 with subType 2 gives imageDir, type 4 with subType 1 gives vaultDir,
        // and type 1 with subType 1 gives filesDir.
        if (subType == 2) return imageDir;
        if (type == 4) return vaultDir;
        return filesDir;
    }

    public File getUserDir() {
        AppSettings appSettings = GlobalManager.getSession().settings;
        String path = appSettings.getSaveSdPath();
        // Without a saved path, the app's external folder is returned as it is, with no app name
        // or user key appended.
        if (TextUtils.isEmpty(path)) {
            return SdkConfig.getExternalDir();
        }

        File externalDir = new File(path);
        File saveDir = new File(externalDir, SdkConfig.getAppName());
        File mBaseDir = new File(saveDir, userKey + File.separator);
        return mBaseDir;
    }

    public void computeDirs() {
        String dirName = BackupMarker.findDefaultBackupDir(userKey, fallback);
        Context ctx = SdkConfig.getContext();
        File baseDir;
        // The saved path is used when there is one; without one, write permission gives the
        // storage root.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
            && TextUtils.isEmpty(GlobalManager.getSession().settings.getSaveSdPath())) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            // Also reached when write permission is missing: a saved path is then used if one is
            // set, and otherwise SdkConfig's external folder.
            baseDir = resolveBaseDir();
        }

        this.rootDir = new File(baseDir, dirName);
        // java.io.File drops the trailing separator, so these paths end at the folder name.
        this.filesDir = new File(rootDir, "我的文件" + File.separator);
        this.vaultDir = new File(rootDir, "保险箱" + File.separator);
        this.imageDir = new File(rootDir, "360安全云盘的图片" + File.separator);
    }

    public void updateBaseDir(String path) {
        AppSettings appSettings = GlobalManager.getSession().settings;
        appSettings.setSaveSdPath(path);
        computeDirs();
    }
}
