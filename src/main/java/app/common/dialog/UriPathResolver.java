package app.common.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind a Uri: the path of a file:// Uri, or the media store's _data column
 * of a content:// Uri. Null when there is none.
 */
public final class UriPathResolver {

    private UriPathResolver() {
    }

    public static String resolve(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
