package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.update.FileOpener;

/**
 * Opens files in other apps.
 */
public final class FileLauncher {

    private FileLauncher() {
    }

    /**
     * Shows the system chooser for the intent; outside an activity the chooser starts in a new task.
     */
    public static void openWithChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens the downloaded copy at localPath with another app. name, nid and ownerId name the cloud
     * file it came from; opening needs only the local copy.
     */
    public static void launch(Context context, String localPath, String name, String nid, String ownerId) {
        FileOpener.openFile(context, localPath);
    }

    public static void openFile(Context context, String localPath, String name, String nid, String ownerId) {
        launch(context, localPath, name, nid, ownerId);
    }
}
