/*
 * Static helpers for the backup folder settings. They read and save the chosen bucket list as one
 * comma-joined string in the account preferences, and build the default camera-folder prefixes
 * under every storage root. getPaths caches those prefixes in a shared static list, getPathHashes
 * turns them into lower-cased string hash codes, and isCameraPath tests a file path against
 * freshly built prefixes.
 */
package app.backup.media;

import android.text.TextUtils;

import app.backup.AutoBackupPrefs;
import app.manager.GlobalManager;
import app.cloud.client.sdk.util.storage.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 上传媒体库的入库目录工具
 */
public class MediaPaths {

    /** 默认的拍摄目录 */
    public static final String[] CAMERA_PATHS = {
            "/Camera",
            "/DCIM",
            "/DCIM/Camera",
            "/DCIM/Camera/video",
            "/DCIM/100MEDIA",
            "/DCIM/100ANDRO",
            "/相机"
    };

    /**
     * Filled lazily by getPaths and rebuilt whenever it is null or empty.
     */
    public static List<String> cachedPaths;

    /**
     * Joins a list of paths into one comma [,] separated string.
     * @param prefix a list of paths.
     * @return joined prefix string or null, if there's no elements in the list.
     */
    public static String joinPaths(List<String> prefix) {
        if (prefix == null || prefix.size() == 0) {
            return null;
        }

        StringBuffer res = new StringBuffer();
        for (String s : prefix) {
            res.append(s).append(",");
        }
        // Drops the trailing comma; e.g. [a, b] becomes "a,b".
        res.delete(res.length() - 1, res.length());

        return res.toString();
    }

    public static final List<String> buildPathPrefixes(String[] paths) {
        List<String> prefix = new ArrayList<String>();
        // Pairs every root with every suffix in order; e.g. 2 roots and the 7 camera paths give 14
        // prefixes.
        for (String root : PathUtils.getRootDirs()) {
            for (int i = 0, len = paths.length; i < len; i++) {
                prefix.add(root + paths[i]);
            }
        }
        return prefix;
    }

    /**
     * 读取存储下来的媒体库入库目录
     *
     * @return null - 未设置
     */
    public static final List<String> readStoredPaths() {
        AutoBackupPrefs manager = GlobalManager.getSession().accountManager;
        if (manager == null) return null;

        String buckets = manager.getBuckets();
        List<String> askedPaths = null;

        if (!TextUtils.isEmpty(buckets)) {
            // StringTokenizer skips empty tokens, so "a,,b" reads as [a, b]; an empty or null
            // stored string returns null, not an empty list.
            StringTokenizer token = new StringTokenizer(buckets, ",");
            askedPaths = new ArrayList<String>();
            while (token.hasMoreTokens()) {
                askedPaths.add(token.nextToken());
            }
        }

        return askedPaths;
    }

    /**
     * @return 各存储根目录下的默认拍摄目录
     */
    public static final synchronized List<String> getPaths() {
        if (cachedPaths == null || cachedPaths.size() == 0) {  // 没有缓存
            cachedPaths = MediaPaths.buildPathPrefixes(MediaPaths.CAMERA_PATHS); // 默认拍摄目录
        }
        return cachedPaths;
    }

    public static final List<String> getPathHashes() {
        List<String> paths = MediaPaths.getPaths();
        List<String> hashes = new ArrayList<String>();
        for (String path : paths) {
            // Lower-casing follows the default locale, so the same path can hash differently under
            // a locale with special case rules.
            hashes.add(String.valueOf(path.toLowerCase(Locale.getDefault()).hashCode()));
        }
        return hashes;
    }

    public static final String getPathHashString() {
        return MediaPaths.joinPaths(MediaPaths.getPathHashes());
    }

    /**
     * 该文件是否存放在拍摄目录、非指定目录的媒体
     */
    public static final boolean isCameraPath(String path) {
        return startsWithAnyPrefix(path, CAMERA_PATHS);
    }

    public static final boolean startsWithAnyPrefix(String path, String[] paths) {
        List<String> prefix = buildPathPrefixes(paths);
        for (String pre : prefix) {
            // 文件路径与入库路径的前部分一致，则为true
            int len = Math.min(pre.length(), path.length());
            if (path.substring(0, len).compareToIgnoreCase(pre) == 0) return true;
        }
        return false;
    }

    public static final void savePaths(List<String> paths) {
        // A null or empty list passes null to setBuckets, and a missing preference store makes
        // this a no-op.
        String askedBuckets = MediaPaths.joinPaths(paths);
        AutoBackupPrefs manager = GlobalManager.getSession().accountManager;
        if (manager == null) return;

        manager.setBuckets(askedBuckets);
    }


}
