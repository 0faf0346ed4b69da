package app.client.core.sdk.module.transfer.listener;

import java.io.File;

/**
 * Told when a local file that belongs to a cloud file has changed, so the screen can offer to
 * upload it again.
 */
public interface FileChangeListener {
    void onFileChanged(String parentId, String remotePath, String remoteName, File file,
                       boolean skipAllIfNeeded, String action);
}
