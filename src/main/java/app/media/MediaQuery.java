/*
 * Reads video, audio and image entries from the external MediaStore, newest first by DATE_ADDED.
 * Each row whose file still exists on disk becomes a MediaFile. Video rows also get a thumbnail
 * path from a second query per video. If the resolver returns no cursor, each list method returns
 * an empty list; on an exception it keeps the entries built so far. The cursor is closed in every
 * case.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.common.util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries local media files from the MediaStore.
 */
public class MediaQuery {
    public Context context;
    public ContentResolver resolver;

    public MediaQuery(Context context) {
        // Keeps the application context, so this object holds no reference to a shorter-lived
        // Context such as an Activity.
        this.context = context.getApplicationContext();
        resolver = this.context.getContentResolver();
    }

    public final String dataSelection(String colunmName) {
        StringBuilder selection = new StringBuilder();
        return selection.toString();
    }

    /**
     * Get all local Video list
     *
     * @return Video List
     */
    public List<MediaFile> queryVideos() {
        List<MediaFile> localMedias = new ArrayList<MediaFile>();
        String[] mediaColumns = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_ADDED
        };
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Cursor indices used below follow mediaColumns: 0 is the id, 1 the file path and 2
        // DATE_ADDED.
        Cursor cursor = resolver.query(contentUri, mediaColumns, dataSelection(MediaStore.Video.VideoColumns.DATA), null, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return localMedias;
        }
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(1);
                File file = new File(filePath);
                // MediaStore rows can point to files that were deleted, so only paths that still
                // exist produce an entry.
                if (file.exists()) {
                    MediaFile mediaFile = new MediaFile();
                    // getInt narrows the id to int before it is stored in the long field.
                    mediaFile.id = cursor.getInt(0);
                    mediaFile.path = file.getAbsolutePath();
                    // DATE_ADDED is in seconds; setDateAdded converts it to milliseconds.
                    mediaFile.setDateAdded(cursor.getLong(2));
                    // Issues a separate resolver query for every video that passes the existence
                    // check, so a list of N videos costs N extra queries.
                    mediaFile.thumbnailPath = queryVideoThumbnail(mediaFile.id);
                    localMedias.add(mediaFile);
                }
            }
        } catch (Exception e) {
            // Stops reading at the first failing row; the rows added before it are still returned.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return localMedias;
    }

    /**
     * Returns the DATA column of the first thumbnail row for this video id. It returns an empty
     * string when there is no cursor, when no row matches, or when the query throws.
     */
    public final String queryVideoThumbnail(long videoId) {
        String path = "";
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{String.valueOf(videoId)}, null);
            // Returning here still runs the finally block, so the cursor is closed even on this
            // early exit.
            if (cursor == null || !cursor.moveToNext()) {
                return path;
            }
            path = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return path;
    }

    /**
     * Get all local Audio list
     *
     * @return Audio List
     */
    public List<MediaFile> queryAudio() {
        List<MediaFile> localMedias = new ArrayList<MediaFile>();
        String[] mediaColumns = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DATE_ADDED
        };
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = resolver.query(contentUri, mediaColumns, dataSelection(MediaStore.Audio.AudioColumns.DATA), null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return localMedias;
        }
        // Works like queryVideos but without thumbnails. On a failure the rows read so far are
        // returned.
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(1);
                File file = new File(filePath);
                if (file.exists()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.id = cursor.getInt(0);
                    mediaFile.path = file.getAbsolutePath();
                    mediaFile.setDateAdded(cursor.getLong(2));
                    localMedias.add(mediaFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return localMedias;
    }

    /**
     * Get all local Images list
     *
     * @return Images List
     */
    public List<MediaFile> queryImages() {
        List<MediaFile> localMedias = new ArrayList<MediaFile>();
        String[] mediaColumns = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED
        };
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Same steps as queryAudio, but for the images table; no thumbnail lookup is made.
        Cursor cursor = resolver.query(contentUri, mediaColumns, dataSelection(MediaStore.Images.ImageColumns.DATA), null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return localMedias;
        }
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(1);
                File file = new File(filePath);
                if (file.exists()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.id = cursor.getInt(0);
                    mediaFile.path = file.getAbsolutePath();
                    mediaFile.setDateAdded(cursor.getLong(2));
                    localMedias.add(mediaFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return localMedias;
    }
}
