package app.backup.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.common.util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names of albums as the backup and upload screens show them, and the cloud folders photo and
 * video backups go to (IMAGE_ROOT / VIDEO_ROOT, under backupFolderName).
 */
public final class AlbumNameFormatter {
    public static final String backupFolderName = "Phone backup";
    public static final String IMAGE_ROOT = "/" + backupFolderName + "/Photos/";
    public static final String VIDEO_ROOT = "/" + backupFolderName + "/Videos/";

    /** The last album list read, handed out again until a forced read. */
    private static List<MediaItemInfo> cachedAlbums;

    private Context context;

    private AlbumNameFormatter() {
    }

    /**
     * The album reader AlbumListLoader uses (getAlbums).
     */
    public AlbumNameFormatter(Context context) {
        this.context = context;
    }

    /**
     * The local image albums (MediaStore buckets), newest image first within each: mediaId is the
     * bucket id, displayName the album's folder path, title the bucket's name, sortIndex the
     * number of images, thumbId0..3 the ids of its four newest images. Without force, the list
     * read before is returned when there is one.
     */
    public List<MediaItemInfo> getAlbums(boolean force) {
        synchronized (AlbumNameFormatter.class) {
            if (!force && cachedAlbums != null) {
                return new ArrayList<>(cachedAlbums);
            }
        }
        Map<String, MediaItemInfo> albums = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE},
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    String bucketId = cursor.getString(2);
                    if (path == null || bucketId == null) {
                        continue;
                    }
                    MediaItemInfo album = albums.get(bucketId);
                    if (album == null) {
                        album = new MediaItemInfo();
                        album.mediaId = bucketId;
                        String folder = new File(path).getParent();
                        album.displayName = folder == null ? "" : folder;
                        album.filePath = path;
                        String name = cursor.getString(3);
                        album.title = name == null ? "" : name;
                        album.mimeType = cursor.getString(4);
                        albums.put(bucketId, album);
                    }
                    int id = cursor.getInt(0);
                    if (album.sortIndex == 0) {
                        album.thumbId0 = id;
                    } else if (album.sortIndex == 1) {
                        album.thumbId1 = id;
                    } else if (album.sortIndex == 2) {
                        album.thumbId2 = id;
                    } else if (album.sortIndex == 3) {
                        album.thumbId3 = id;
                    }
                    album.sortIndex++;
                    album.fileSize += cursor.getLong(5);
                }
            } finally {
                IoUtils.closeCursor(cursor);
            }
        }
        List<MediaItemInfo> result = new ArrayList<>(albums.values());
        synchronized (AlbumNameFormatter.class) {
            cachedAlbums = new ArrayList<>(result);
        }
        return result;
    }

    /**
     * The album's title when it has one, else its folder's display name.
     */
    public static String getDisplayName(Context context, MediaItemInfo item) {
        if (item.title != null && !TextUtils.isEmpty(item.title.toString())) {
            return item.title.toString();
        }
        return item.displayName;
    }

    public static String formatName(Context context, MediaItemInfo item) {
        return getDisplayName(context, item);
    }
}
