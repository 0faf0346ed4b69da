/*
 * Queries the platform media store for images, audio and videos on external storage and turns each
 * row whose file still exists on disk into an UploadFile tagged 1, 3 or 4. Rows come newest first
 * by date added. The three list methods share one three-column projection, so cursor indexes 0, 1
 * and 2 always mean id, path and date added. Videos also look up a thumbnail path with a second
 * query per row. An exception while reading rows is printed, and the items collected so far are
 * still returned.
 */
package com.qihoo.cloudisk.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;

import app.common.util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.provider.BaseColumns._ID;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static android.provider.MediaStore.MediaColumns.DATA;
import static android.provider.MediaStore.MediaColumns.DATE_ADDED;

/**
 * Description: 查询多媒体文件数据
 * 图片,音频,视频
 */

public class MediaScanner {
    private static final String[] DOC_EXTENSIONS = {"doc", "dot", "docx",
            "docm", "dotx", "dotm", "wps", "xls", "xlsx", "xlsm", "xltx", "xltm",
            "xlsb", "xlam", "ppt", "pptx", "pptm", "ppsx", "ppsm", "potx",
            "potm", "ppam", "pdf", "txt"};

    private ContentResolver resolver;
    private Context context;

    public MediaScanner(Context context) {
        // Keeps the application context rather than the one passed in, so a long-lived scanner
        // does not hold on to a caller's shorter-lived context.
        this.context = context.getApplicationContext();
        this.resolver = this.context.getContentResolver();
    }

    public List<UploadFile> listImages() {
        List<UploadFile> uploadFiles = new ArrayList<>();

        // The order here fixes the indexes read below: 0 is the id, 1 is the file path and 2 is
        // the date added.
        final String[] projection = { _ID, DATA, DATE_ADDED};
        final String selection = buildPathSelection(DATA);
        // Sorting by date added descending puts the most recently added media first in the
        // returned list.
        final Cursor cursor = resolver.query(EXTERNAL_CONTENT_URI, projection, selection, null,
                DATE_ADDED + " DESC");
        // The resolver may return null instead of a cursor; the caller then gets an empty list,
        // not null.
        if (cursor == null) {
            return uploadFiles;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                // Media store rows can outlive their files, so rows whose path no longer exists
                // are dropped.
                if (file.exists()) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.id = cursor.getInt(0);
                    uploadFile.filePath = file.getAbsolutePath();
                    uploadFile.type = 1;
                    // Date added is stored in seconds; setModifiedSeconds multiplies by 1000 to
                    // get milliseconds.
                    uploadFile.setModifiedSeconds(cursor.getLong(2));
                    uploadFiles.add(uploadFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop ends normally or through an
            // exception.
            IoUtils.close(cursor);
        }
        return uploadFiles;
    }

    /**
     * Same as listImages with type 3.
     */
    public List<UploadFile> listAudios() {
        List<UploadFile> files = new ArrayList<>();
        final String[] projection = { _ID, DATA, DATE_ADDED};
        final String selection = buildPathSelection(DATA);
        // Same row handling as listImages, but against the audio table.
        final Cursor cursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, DATE_ADDED + " DESC");
        if (cursor == null) {
            return files;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    UploadFile item = new UploadFile();
                    item.id = cursor.getInt(0);
                    item.filePath = file.getAbsolutePath();
                    item.type = 3;
                    item.setModifiedSeconds(cursor.getLong(2));
                    files.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(cursor);
        }
        return files;
    }

    public List<UploadFile> listVideos() {
        List<UploadFile> files = new ArrayList<>();
        final String[] projection = { _ID, DATA, DATE_ADDED};
        final String selection = buildPathSelection(DATA);
        final Cursor cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, DATE_ADDED + " DESC");
        if (cursor == null) {
            return files;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    UploadFile item = new UploadFile();
                    item.id = cursor.getInt(0);
                    item.filePath = file.getAbsolutePath();
                    item.type = 4;
                    item.setModifiedSeconds(cursor.getLong(2));
                    // One extra query per video row; an empty string is stored when no thumbnail
                    // is found.
                    item.thumbnailPath = getVideoThumbnail(item.id);
                    files.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(cursor);
        }
        return files;
    }

    /**
     * Looks up the thumbnail path for one video by matching its id against the thumbnails table.
     */
    private String getVideoThumbnail(long id) {
        Cursor cursor = null;
        try {
            cursor =
                    resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails.DATA },
                            MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { String.valueOf(id) }, null);
            // Only the first matching row is used, even if several thumbnails exist for the video.
            if (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(cursor);
        }
        // Reached when the cursor is null, has no rows or reading it threw, so callers always get
        // a non-null string.
        return "";
    }

    private String buildPathSelection(String column) {
        // 不排除任何路径
        return "";
    }
}
