package app.backup.media;

import android.content.Context;
import android.text.TextUtils;

/**
 * Names of albums as the backup and upload screens show them, and the cloud folders photo and
 * video backups go to (IMAGE_ROOT / VIDEO_ROOT, under backupFolderName).
 */
public final class AlbumNameFormatter {
    public static final String backupFolderName = "Phone backup";
    public static final String IMAGE_ROOT = "/" + backupFolderName + "/Photos/";
    public static final String VIDEO_ROOT = "/" + backupFolderName + "/Videos/";

    private AlbumNameFormatter() {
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
