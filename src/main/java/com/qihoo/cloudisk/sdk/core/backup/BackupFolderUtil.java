/*
 * Builds the list of camera folders by joining each storage root from PathUtils with a fixed set
 * of relative folder names. It also stores the user's chosen bucket ids as one comma-joined string
 * in AutoBackupPrefs. getMediaFolders caches the joined paths for getFolderHashes. matchesAnyPath
 * rebuilds them on every call to test whether a file lies under one of them.
 */
package com.qihoo.cloudisk.sdk.core.backup;

import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.AutoBackupPrefs;
import com.qihoo.cloudisk.sdk.core.sdcard.PathUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class BackupFolderUtil {
    /**
     * Built lazily by getMediaFolders and rebuilt whenever it is null or empty, so a device with
     * no storage roots at first lookup is tried again on the next call.
     */
    private static List<String> cachedFolders;
    private static final String[] defaultFolders = {
            "/Camera",
            "/DCIM",
            "/DCIM/Camera",
            "/DCIM/Camera/video",
            "/DCIM/100MEDIA",
            "/DCIM/100ANDRO",
            "/\u76f8\u673a",
    };

    public static final List<String> getFolderHashes() {
        List<String> list = new ArrayList<String>();
        for (String str : getMediaFolders()) {
            // Lower-casing with the default locale before hashCode makes the hash ignore case, and
            // each entry is the decimal string of that int hash.
            String hash = String.valueOf(str.toLowerCase(Locale.getDefault()).hashCode());
            list.add(hash);
        }
        return list;
    }

    public static final String getFolderHashString() {
        return joinFolderIds(getFolderHashes());
    }

    public static final List<String> getSavedFolderIds() {
        AutoBackupPrefs prefs = GlobalManager.getSdkContext().autoBackupPrefs;
        if (prefs == null) {
            return null;
        }
        String ids = prefs.getAutoBackupBuckets();
        // A null or empty stored string yields null rather than an empty list; StringTokenizer
        // skips empty tokens, so "a,,b" gives [a, b].
        if (!TextUtils.isEmpty(ids)) {
            StringTokenizer itr = new StringTokenizer(ids, ",");
            List<String> list = new ArrayList<String>();
            while (itr.hasMoreTokens()) {
                list.add(itr.nextToken());
            }
            return list;
        }
        return null;
    }

    public static final void saveFolderIds(List<String> ids) {
        String val = joinFolderIds(ids);
        if (GlobalManager.getSdkContext().autoBackupPrefs == null) {
            return;
        }
        GlobalManager.getSdkContext().autoBackupPrefs.setAutoBackupBuckets(val);
    }

    /**
     * A null or empty list gives null; otherwise items are joined with commas, so [12, 34] becomes
     * "12,34" once the trailing comma is deleted.
     */
    public static String joinFolderIds(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (String item : list) {
            buf.append(item);
            buf.append(",");
        }
        buf.delete(buf.length() - 1, buf.length());
        return buf.toString();
    }

    public static final synchronized List<String> getMediaFolders() {
        if (cachedFolders == null || cachedFolders.size() == 0) {
            cachedFolders = resolveFolderPaths(defaultFolders);
        }
        return cachedFolders;
    }

    public static final List<String> resolveFolderPaths(String[] paths) {
        ArrayList list = new ArrayList();
        List<String> storages = PathUtils.getStorageRoots();
        for (String st : storages) {
            for (int i = 0, len = paths.length; i < len; ++i) {
                list.add(st + paths[i]);
            }
        }
        return list;
    }

    public static final boolean isCameraPath(String path) {
        return matchesAnyPath(path, defaultFolders);
    }

    public static final boolean matchesAnyPath(String path, String[] folders) {
        List<String> paths = resolveFolderPaths(folders);
        for (String val : paths) {
            // Case-insensitive prefix test with a folder boundary. For root /sdcard,
            // "/sdcard/DCIM/a.jpg" matches /sdcard/DCIM because the next char is '/', but
            // "/sdcard/DCIMX/a.jpg" does not; an exact path match also counts.
            String sub = path.substring(0, Math.min(val.length(), path.length()));
            if (sub.compareToIgnoreCase(val) == 0
                    && (path.length() == val.length() || path.charAt(val.length()) == '/')) {
                return true;
            }
        }
        return false;
    }
}
