/*
 * Bundles the per-user database, folders, settings and user object so they can be dropped
 * together. release clears references and the UserDirs subfolders, while markDestroyed only sets
 * the closed flag that isDestroyed reports; neither method calls the other.
 */
package app.backup;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import java.io.File;

import app.async2.Lifecycle;

public class UserSession implements Lifecycle {
    public SQLiteDatabase database;

    public File downloadDir;

    public UserDirs userDirs;

    public File cacheDir;

    public SDKUser user;

    public File tempDir;

    public AutoBackupPrefs accountManager;

    public AppSettings settings;

    public ContentResolver resolver;

    public SQLiteOpenHelper dbHelper;

    public boolean closed = false;
    /** Figures of the latest backup run (ListenerBroadcaster). */
    public final backup.listener.BackupStats backupStats = new backup.listener.BackupStats();

    @Override
    public void release() {
        // The database, userDirs and backupStats references stay in place; only the fields set
        // below become null.
        dbHelper = null;
        user = null;
        settings = null;
        accountManager = null;

        downloadDir = null;
        cacheDir = null;
        tempDir = null;
        resolver = null;
        if (userDirs != null) {
            userDirs.clearDirs();
        }
    }

    @Override
    public void markDestroyed() {
        closed = true;
    }

    @Override
    public boolean isDestroyed() {
        return closed;
    }
}
