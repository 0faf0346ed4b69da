/*
 * Classifies media albums by the directory they live in. Known camera, screenshot, burst-shot,
 * chat-app and cloud-drive folders get a sort group and a name resource, and albums whose
 * directory cannot be read are hidden. A shared instance builds, once, a multimap from album key
 * to candidate directories. onAlbumSelected then matches an album's displayName against those
 * directories in a fixed order, and the first match wins.
 */
package app.upload.select.album;

import com.qihoo.cloudisk.R;

import app.backup.media.MediaItemInfo;
import app.backup.media.MediaPaths;
import app.common.util.MultiMap;

import java.io.File;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AlbumDirectoryFinder implements AlbumSelectListener {

	/**
	 * Created lazily by getInstance; the public constructor still allows separate instances.
	 */
	public static AlbumDirectoryFinder instance;

    /**
     * Path suffixes passed to MediaPaths.buildPathPrefixes to form the directories each album key
     * matches; screenshots use two suffixes.
     */
    public static final String[] wechatPaths = new String[]{"/tencent/MicroMsg/WeiXin"};
	public static final String[] oppoCshotPaths = new String[]{"/DCIM/Camera/Cshot"};
	public static final String[] screenshotPaths = new String[]{"/DCIM/Screenshots", "/Pictures/Screenshots"};
	public static final String[] weiboPaths = new String[]{"/sina/weibo/weibo"};
	public static final String[] baiduPaths = new String[]{"/BaiduNetdisk"};
	public static final String[] weiyunPaths = new String[]{"/微云保存的文件"};

    /**
     * Keys into albumMap, used only inside this class.
     */
    private final static String ALBUM_KEY_WECHAT = "WECHAT";
    private final static String ALBUM_KEY_CAMERA = "CAMERA";
    private final static String ALBUM_KEY_OPPO_CSHOT = "OPPO_CSHOT";
    private final static String ALBUM_KEY_SCREENSHOTS = "SCREENSHOTS";
    private final static String ALBUM_KEY_WEIBO = "WEIBO";
    private final static String ALBUM_KEY_BAIDU_NET_DISK = "BAIDU_NET_DISK";
    private final static String ALBUM_KEY_WEIYUN = "WEIYUN";

	/**
	 * Each key maps to every directory built for it; filled once in the constructor.
	 */
	public final MultiMap<String, File> albumMap;

    public static AlbumDirectoryFinder getInstance() {
		if (instance == null) {
			synchronized (AlbumDirectoryFinder.class) {
				if (instance == null) {
					instance = new AlbumDirectoryFinder();
				}
			}
		}
		return instance;
	}

	public AlbumDirectoryFinder() {
		albumMap = new MultiMap<>();
		albumMap.putAll(ALBUM_KEY_WECHAT, toFiles(MediaPaths.buildPathPrefixes(wechatPaths)));
		// Camera directories come from MediaPaths.getPaths instead of from a suffix list.
		albumMap.putAll(ALBUM_KEY_CAMERA, toFiles(MediaPaths.getPaths()));
		albumMap.putAll(ALBUM_KEY_OPPO_CSHOT, toFiles(MediaPaths.buildPathPrefixes(oppoCshotPaths)));
		albumMap.putAll(ALBUM_KEY_SCREENSHOTS, toFiles(MediaPaths.buildPathPrefixes(screenshotPaths)));
		albumMap.putAll(ALBUM_KEY_WEIBO, toFiles(MediaPaths.buildPathPrefixes(weiboPaths)));
		albumMap.putAll(ALBUM_KEY_BAIDU_NET_DISK, toFiles(MediaPaths.buildPathPrefixes(baiduPaths)));
		albumMap.putAll(ALBUM_KEY_WEIYUN, toFiles(MediaPaths.buildPathPrefixes(weiyunPaths)));
	}

	/**
	 * Converts each path string to a File, keeping order, and blocks until the list is built;
	 * because the source is a plain list, this runs on the caller's thread. An empty input gives
	 * an empty list.
	 */
	public final List<File> toFiles(List<String> listPath) {
		return Observable.from(listPath)
                .map(new Func1<String, File>() {
					@Override
					public File call(String s) {
						return new File(s);
					}
				})
				.toList()
				.toBlocking()
				.first();
	}

	@Override
	public void onAlbumSelected(MediaItemInfo item) {
		if (containsFile(item.displayName, albumMap.get(ALBUM_KEY_CAMERA))) {
			item.groupId = Integer.MAX_VALUE;
			item.mediaType = R.string.album_name_local;
		} else if (containsFile(item.displayName, albumMap.get(ALBUM_KEY_SCREENSHOTS))) {
			item.groupId = Integer.MAX_VALUE - 1;
			item.mediaType = R.string.album_name_screenshots;
		} else if (containsPathPrefix(item.displayName, albumMap.get(ALBUM_KEY_OPPO_CSHOT))) {
			item.groupId = Integer.MAX_VALUE - 2;
			item.mediaType = R.string.album_name_oppo_cshot;
			item.selected = true;
		} else if (containsFile(item.displayName, albumMap.get(ALBUM_KEY_WECHAT))) {
            item.groupId = Integer.MAX_VALUE - 3;
			item.mediaType = R.string.album_name_wechat;
		} else if (containsFile(item.displayName, albumMap.get(ALBUM_KEY_WEIBO))) {
            item.groupId = Integer.MAX_VALUE - 3;
			item.mediaType = R.string.album_name_weibo;
		} else if (containsFile(item.displayName, albumMap.get(ALBUM_KEY_BAIDU_NET_DISK))) {
            item.groupId = Integer.MAX_VALUE - 3;
			item.mediaType = R.string.album_name_baidu_net_disk;
		} else if (containsFile(item.displayName, albumMap.get(ALBUM_KEY_WEIYUN))) {
            item.groupId = Integer.MAX_VALUE - 3;
			item.mediaType = R.string.album_name_weiyun;
		} else {
			item.groupId = 1;
			item.mediaType = 0;
		}

        //目录不存在或不可读时相册不可见
        boolean hasReadPermission;
        // Visibility is set for every album, matched or not; a SecurityException during the checks
        // counts as unreadable.
        try {
            File detect = new File(item.displayName);
            hasReadPermission = detect.exists() && detect.canRead();
        } catch (SecurityException e) {
            e.printStackTrace();
            hasReadPermission = false;
        }
        item.visible = hasReadPermission;
    }

	/**
	 * Plain string prefix test against each entry's absolute path; an empty collection gives
	 * false.
	 */
	public final boolean containsPathPrefix(String s, Collection<File> pathPrefixes) {
		for (File pathPrefix : pathPrefixes) {
			if (s.startsWith(pathPrefix.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses File.equals, which compares path strings, so displayName must name the directory
	 * exactly as it was built.
	 */
	public final boolean containsFile(String s, Collection<File> files) {
		return files.contains(new File(s));
	}

}
