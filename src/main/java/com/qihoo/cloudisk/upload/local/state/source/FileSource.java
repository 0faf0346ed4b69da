/*
 * Streams files from the MediaStore external files table as LocalFile objects, newest additions
 * first. Each subscription runs its own query. Its selection requires a path and a positive size
 * and, when extensions are given, a matching suffix. Rows whose file is missing on disk are
 * skipped, reading stops once the subscriber unsubscribes, and the cursor is closed however the
 * scan ends.
 */
package com.qihoo.cloudisk.upload.local.state.source;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import app.common.util.IoUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class FileSource implements LocalFileSource {
    /**
     * Column order matters: the loop reads the path at index 1 and the added time at index 2.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED
    };

    private final ContentResolver resolver;

    public FileSource(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public Observable<LocalFile> query(final SourceQuery query) {
        return Observable.create(new Observable.OnSubscribe<LocalFile>() {
            @Override
            public void call(Subscriber<? super LocalFile> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                final Cursor cursor = resolver.query(
                        MediaStore.Files.getContentUri("external"),
                        PROJECTION,
                        buildSelection(query.getExtensions()),
                        null,
                        MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
                );

                // A null cursor is treated as an empty result, so the stream completes without
                // items.
                if (cursor == null) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                    return;
                }

                try {
                    String path;
                    File file;
                    // Checking isUnsubscribed in the loop condition stops reading rows as soon as
                    // the consumer is gone.
                    while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                        path = cursor.getString(1);
                        file = new File(path);
                        // Rows whose path no longer exists on disk are dropped; name and size come
                        // from the file itself, not the row.
                        if (!file.exists()) {
                            continue;
                        }

                        LocalFile localFile = new LocalFile(
                                file.getName(),
                                file.length(),
                                path,
                                1000 * cursor.getLong(2));
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(localFile);
                        }
                    }

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (Exception ex) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(ex);
                    }
                } finally {
                    // Runs after completion, error or early unsubscribe, so the cursor is closed
                    // on each of those exits.
                    IoUtils.closeQuietly(cursor);
                }
            }
        });
    }

    /**
     * Builds the WHERE clause; with extensions {"jpg", "png"} it yields _data IS NOT NULL AND
     * _size > 0 AND (_data LIKE '%.jpg' OR _data LIKE '%.png'), while null or an empty array
     * leaves only the first two conditions, with no parenthesised group.
     */
    private String buildSelection(String[] extensions) {
        // Create selection string
        StringBuilder builder = new StringBuilder();
        builder.append(MediaStore.Files.FileColumns.DATA);
        builder.append(" IS NOT NULL");
        builder.append(" AND ");
        builder.append(MediaStore.Files.FileColumns.SIZE);
        builder.append(" > 0");

        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                if (i == 0) {
                    builder.append(" AND (");
                } else {
                    builder.append(" OR ");
                }

                // Quotes are doubled so an extension cannot end the SQL literal
                builder.append(MediaStore.Files.FileColumns.DATA)
                        .append(" LIKE '%.")
                        .append(String.valueOf(extensions[i]).replace("'", "''"))
                        .append("'");
            }

            if (extensions.length > 0) {
                builder.append(")");
            }
        }

        return builder.toString();
    }
}
