/*
 * Streams images from the external MediaStore as an Observable of LocalFile, newest first by
 * DATE_ADDED. It limits the query to one bucket when the target is non-empty and returns all
 * images otherwise. Each subscription runs its own query when subscribed, skips rows whose file no
 * longer exists, and stops emitting once the subscriber unsubscribes. A missing cursor completes
 * with no items, and an exception while reading becomes onError. The cursor is closed either way.
 */
package app.media.local.source;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.common.util.IoUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class BucketFileSource implements LocalFileSource {

    /**
     * Read by index below: 1 is the file path and 2 is DATE_MODIFIED, which becomes the LocalFile
     * time.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.BUCKET_ID
    };

    public final ContentResolver resolver;

    public BucketFileSource(Context context) {
        resolver = context.getContentResolver();
    }

    @Override
    public Observable<LocalFile> load(FileQuery query) {
        String bucketId = query.getTarget();
        return queryByBucket(resolver, bucketId);
    }

    public Observable<LocalFile> queryByBucket(final ContentResolver contentResolver, final String bucketId) {
        return Observable.create(new Observable.OnSubscribe<LocalFile>() {
            @Override
            public void call(Subscriber<? super LocalFile> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                String selection = null;
                String[] selectionArgs = null;
                // A null or empty bucket id leaves the selection null, so every image is returned.
                if (!TextUtils.isEmpty(bucketId)) {
                    // The id is bound as a selection argument, so its contents are never pasted
                    // into the SQL text.
                    selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
                    selectionArgs = new String[]{String.valueOf(bucketId)};
                }
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = contentResolver.query(contentUri, PROJECTION,
                        selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                if (cursor == null) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                    return;
                }

                try {
                    // Checks unsubscription before each row, so a cancelled subscriber ends the
                    // scan early instead of reading the remaining rows.
                    while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                        String filePath = cursor.getString(1);
                        File file = new File(filePath);
                        if (file.exists()) {
                            // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds,
                            // for example 1600000000 becomes 1600000000000.
                            LocalFile localFile = new LocalFile(file.getName(), file.length(),
                                    file.getAbsolutePath(), cursor.getLong(2) * 1000);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(localFile);
                            }
                        }
                    }
                    // Completion is signalled only after the loop, and only if the subscriber is
                    // still listening.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        });
    }
}
