package app.backup.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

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

    private final Context context;

    public AlbumNameFormatter(Context context) {
        this.context = context;
    }

    /**
     * The albums of the media store, one per bucket (folder): mediaId is the bucket id (the hash
     * of the lower-cased folder path, as MediaPaths stores them), displayName the folder path,
     * title the bucket name, sortIndex the number of items,
     * thumbId0..3 the newest items. Videos are always listed; pictures only when includePic.
     */
    public List<MediaItemInfo> getAlbums(boolean includePic) {
        Map<String, MediaItemInfo> albums = new LinkedHashMap<String, MediaItemInfo>();
        if (includePic) {
            queryBuckets(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albums);
        }
        queryBuckets(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, albums);
        return new ArrayList<MediaItemInfo>(albums.values());
    }

    private void queryBuckets(Uri uri, Map<String, MediaItemInfo> albums) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(4);
                if (bucketId == null) {
                    continue;
                }
                MediaItemInfo album = albums.get(bucketId);
                if (album == null) {
                    album = new MediaItemInfo();
                    album.mediaId = bucketId;
                    // displayName is the album's folder path (the loaders filter and test it as
                    // a path); title is the name shown
                    String path = cursor.getString(1);
                    String folder = path == null ? null : new File(path).getParent();
                    album.filePath = folder == null ? "" : folder;
                    album.displayName = album.filePath;
                    String name = cursor.getString(5);
                    album.title = name == null ? "" : name;
                    album.mimeType = cursor.getString(2);
                    albums.put(bucketId, album);
                }
                int id = cursor.getInt(0);
                switch (album.sortIndex) {
                    case 0: album.thumbId0 = id; break;
                    case 1: album.thumbId1 = id; break;
                    case 2: album.thumbId2 = id; break;
                    case 3: album.thumbId3 = id; break;
                    default: break;
                }
                album.sortIndex++;
                album.fileSize += cursor.getLong(3);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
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
