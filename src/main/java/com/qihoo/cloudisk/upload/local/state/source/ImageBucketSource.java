/*
 * Streams the images of one MediaStore bucket, or of all buckets when no id is given, as LocalFile
 * objects, newest additions first. query uses the bucket id from the SourceQuery and hands it to
 * queryBucket, which runs the cursor scan once per subscriber. Rows whose file is gone from disk
 * are skipped, emission stops when the subscriber unsubscribes, and the cursor is closed however
 * the scan ends.
 */
package com.qihoo.cloudisk.upload.local.state.source;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import app.common.util.IoUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class ImageBucketSource implements LocalFileSource {
    /**
     * Index order matters: the loop reads the path at 1 and the modified time at 2.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.BUCKET_ID,
    };

    private final ContentResolver resolver;

    public ImageBucketSource(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public Observable<LocalFile> query(SourceQuery query) {
        String bucketId = query.getBucketId();
        return queryBucket(resolver, bucketId);
    }

    public Observable<LocalFile> queryBucket(final ContentResolver resolver, final String bucketId) {
        return Observable.create(new Observable.OnSubscribe<LocalFile>() {
            @Override
            public void call(Subscriber<? super LocalFile> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                String selection = null;
                String[] selectionArgs = null;
                // A null or empty bucket id leaves selection and arguments null, so every external
                // image is returned; otherwise the id is bound through ? rather than spliced into
                // the SQL.
                if (!TextUtils.isEmpty(bucketId)) {
                    selectionArgs = new String[]{String.valueOf(bucketId)};
                    selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
                }

                final Cursor cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION,
                        selection,
                        selectionArgs,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
                );

                // A null cursor completes the stream with no items.
                if (cursor == null) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                    return;
                }

                try {
                    String name;
                    String path;
                    long size;
                    long modifiedTime;
                    File file;
                    LocalFile localFile;
                    // Unsubscribing ends the loop early; the finally block still closes the
                    // cursor.
                    while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                        path = cursor.getString(1);
                        file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }

                        name = file.getName();
                        size = file.length();
                        // The emitted path is the absolute form from File, not the raw column
                        // text.
                        path = file.getAbsolutePath();
                        // DATE_MODIFIED is in seconds; multiplying by 1000 turns 1500 into
                        // 1,500,000 milliseconds.
                        modifiedTime = 1000 * cursor.getLong(2);
                        localFile = new LocalFile(name, size, path, modifiedTime);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(localFile);
                        }
                    }

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (Exception ex) {
                    // Errors from reading the cursor or the file reach the subscriber through
                    // onError instead of escaping call.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(ex);
                    }
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        });
    }
}
