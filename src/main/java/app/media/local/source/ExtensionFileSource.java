/*
 * Streams files from the external MediaStore Files table whose path ends in one of the query's
 * extensions, as an Observable of LocalFile, newest first. Each subscription runs the query when
 * subscribed and skips rows whose file is gone. A missing cursor completes with no items, an
 * exception becomes onError, and the cursor is closed either way. buildExtensionSelection supplies
 * the WHERE clause.
 */
package app.media.local.source;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.common.util.IoUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class ExtensionFileSource implements LocalFileSource {

    /**
     * The image column constants are the shared MediaColumns names, so they also apply to the
     * Files table. Index 1 is the path and index 2 is DATE_ADDED in seconds.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    public final ContentResolver resolver;

    public ExtensionFileSource(Context context) {
        resolver = context.getContentResolver();
    }

    @Override
    public Observable<LocalFile> load(final FileQuery query) {
        return Observable.create(new Observable.OnSubscribe<LocalFile>() {
            @Override
            public void call(Subscriber<? super LocalFile> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                Uri contentUri = MediaStore.Files.getContentUri("external");
                Cursor cursor = resolver.query(contentUri, PROJECTION,
                        buildExtensionSelection(query.getExtensions()), null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                if (cursor == null) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                    return;
                }

                try {
                    while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                        String filePath = cursor.getString(1);
                        File file = new File(filePath);
                        if (file.exists()) {
                            LocalFile localFile = new LocalFile(file.getName(), file.length(),
                                    filePath, cursor.getLong(2) * 1000);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(localFile);
                            }
                        }
                    }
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

    /**
     * Example: {"jpg","png"} gives "_data IS NOT NULL AND _size > 0 AND (_data LIKE '%.jpg' OR
     * _data LIKE '%.png')". A null or empty array keeps only the first two tests, and a null
     * element becomes the text "null" through String.valueOf.
     */
    public final String buildExtensionSelection(String[] extensions) {
        final StringBuilder builder = new StringBuilder();
        builder.append(MediaStore.Files.FileColumns.DATA).append(" IS NOT NULL");
        builder.append(" AND ").append(MediaStore.Files.FileColumns.SIZE).append(" > 0");
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                if (i == 0) {
                    builder.append(" AND (");
                } else {
                    builder.append(" OR ");
                }
                builder.append(MediaStore.Files.FileColumns.DATA).append(" LIKE '%.");
                // escape quotes so an extension cannot break out of the SQL literal
                builder.append(String.valueOf(extensions[i]).replace("'", "''")).append("'");
            }
            // Closes the group only when one was opened, so an empty array never yields a dangling
            // "AND (".
            if (extensions.length > 0) {
                builder.append(")");
            }
        }
        return builder.toString();
    }
}
