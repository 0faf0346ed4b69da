package app.cloud.transfer;

import android.app.Activity;

import app.backup.AppSettings;
import app.client.core.sdk.module.transfer.listener.FileChangeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-user holder of the "downloaded file was changed" prompts: the current screen registers its
 * listener on resume; files answered by the user (upload or give up) and files replaced by a new
 * download are not asked about again.
 */
public class AccountHolder {
    public AppSettings settings;

    public Activity activity;

    public FileChangeListener listener;

    private final Set<String> handled = new HashSet<>();

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public void registerFileChangeListener(Activity activity, FileChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The user answered the prompt for this file. */
    public void uploadChangedFile(String parentId, String remotePath, String remoteName, boolean skipAll, String action) {
        synchronized (handled) {
            handled.add(remotePath + "/" + remoteName);
        }
    }

    /** A new download replaces the local copy at path. */
    public void removeStaleFile(String path) {
        synchronized (handled) {
            handled.remove(path);
        }
    }

    public void clear() {
        synchronized (handled) {
            handled.clear();
        }
        activity = null;
        listener = null;
        settings = null;
    }
}
