/*
 * Gives each album a sort weight and an optional display-name resource by matching its folder path
 * against known app and system folders, and records whether the folder can be read. A lazily
 * created singleton resolves those folder lists once, in its constructor, into a multimap keyed by
 * category name. classify tests the categories in a fixed order and the first match wins; an
 * unmatched album gets weight 1 and name resource 0.
 */
package com.qihoo.cloudisk.upload.local.state.view.album;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;
import com.qihoo.cloudisk.sdk.core.backup.BackupFolderUtil;
import com.qihoo.cloudisk.utils.CollectionMultimap;

import java.io.File;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class DefaultAlbumClassifier implements AlbumClassifier {
    private static DefaultAlbumClassifier instance;
    private static final String[] wechatDirs = {"/tencent/MicroMsg/WeiXin"};
    private static final String[] cameraDirs = {"/DCIM/Camera/Cshot"};
    private static final String[] screenshotDirs = {"/DCIM/Screenshots", "/Pictures/Screenshots"};
    private static final String[] weiboDirs = {"/sina/weibo/weibo"};
    private static final String[] baiduDirs = {"/BaiduNetdisk"};
    private static final String[] weiyunDirs = {"/微云保存的文件"};

    /**
     * The first call builds the instance, so folder paths are resolved then and never refreshed
     * for the life of the process.
     */
    public static DefaultAlbumClassifier getInstance() {
        if (instance == null) {
            synchronized (DefaultAlbumClassifier.class) {
                if (instance == null) {
                    instance = new DefaultAlbumClassifier();
                }
            }
        }
        return instance;
    }

    /**
     * Category name to resolved folders; the only keys are the literals put in the constructor and
     * read back in classify.
     */
    private final CollectionMultimap<String, File> dirMap;

    private DefaultAlbumClassifier() {
        dirMap = new CollectionMultimap<>();
        dirMap.put("WECHAT", toFiles(BackupFolderUtil.resolveFolderPaths(wechatDirs)));
        dirMap.put("CAMERA", toFiles(BackupFolderUtil.getMediaFolders()));
        dirMap.put("OPPO_CSHOT", toFiles(BackupFolderUtil.resolveFolderPaths(cameraDirs)));
        dirMap.put("SCREENSHOTS", toFiles(BackupFolderUtil.resolveFolderPaths(screenshotDirs)));
        dirMap.put("WEIBO", toFiles(BackupFolderUtil.resolveFolderPaths(weiboDirs)));
        dirMap.put("BAIDU_NET_DISK", toFiles(BackupFolderUtil.resolveFolderPaths(baiduDirs)));
        dirMap.put("WEIYUN", toFiles(BackupFolderUtil.resolveFolderPaths(weiyunDirs)));
    }

    /**
     * toBlocking is harmless here: Observable.from over an in-memory list completes synchronously,
     * and an empty list yields an empty result.
     */
    private List<File> toFiles(List<String> paths) {
        return Observable.from(paths)
                .map(new Func1<String, File>() {
                    @Override
                    public File call(String path) {
                        return new File(path);
                    }
                })
                .toList()
                .toBlocking()
                .first();
    }

    @Override
    public void classify(AlbumModel model) {
        // Exact match through File equality, so only the folder itself counts, not its subfolders.
        // Example: a bucket path equal to one of the resolved camera folders matches, but a child
        // folder of it does not.
        if (containsPath(model.bucket_path, dirMap.get("CAMERA"))) {
            model.weight = Integer.MAX_VALUE;
            model.bucketOverrideDisplayNameResId = R.string.album_name_local;

        } else if (containsPath(model.bucket_path, dirMap.get("SCREENSHOTS"))) {
            model.weight = Integer.MAX_VALUE - 1;
            model.bucketOverrideDisplayNameResId = R.string.album_name_screenshots;

        } else if (startsWithAnyPath(model.bucket_path, dirMap.get("OPPO_CSHOT"))) {
            model.weight = Integer.MAX_VALUE - 2;
            model.bucketOverrideDisplayNameResId = R.string.album_name_oppo_cshot;
            model.appendMtimeAsName = true;

        } else if (containsPath(model.bucket_path, dirMap.get("WECHAT"))) {
            // WeChat, Weibo, Baidu and Weiyun share weight MAX_VALUE - 3, below camera,
            // screenshots and burst shots.
            model.weight = Integer.MAX_VALUE - 3;
            model.bucketOverrideDisplayNameResId = R.string.album_name_wechat;

        } else if (containsPath(model.bucket_path, dirMap.get("WEIBO"))) {
            model.weight = Integer.MAX_VALUE - 3;
            model.bucketOverrideDisplayNameResId = R.string.album_name_weibo;

        } else if (containsPath(model.bucket_path, dirMap.get("BAIDU_NET_DISK"))) {
            model.weight = Integer.MAX_VALUE - 3;
            model.bucketOverrideDisplayNameResId = R.string.album_name_baidu_net_disk;

        } else if (containsPath(model.bucket_path, dirMap.get("WEIYUN"))) {
            model.weight = Integer.MAX_VALUE - 3;
            model.bucketOverrideDisplayNameResId = R.string.album_name_weiyun;

        } else {
            // Explicit defaults overwrite any weight or name override left on the model from an
            // earlier classification.
            model.weight = 1;
            model.bucketOverrideDisplayNameResId = 0;
        }

        // Readability is set for every album whatever its category; a SecurityException from the
        // file checks counts as unreadable.
        try {
            File file = new File(model.bucket_path);
            model.canRead = file.exists() && file.canRead();
        } catch (SecurityException e) {
            e.printStackTrace();
            model.canRead = false;
        }
    }

    private boolean containsPath(String path, Collection<File> dirs) {
        // File.equals compares abstract pathnames, not canonical locations, so the same folder
        // reached by another path does not match.
        return dirs.contains(new File(path));
    }

    private boolean startsWithAnyPath(String path, Collection<File> dirs) {
        for (File file : dirs) {
            if (path.startsWith(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }
}
