/*
 * Exposes the click listener's download state as a PendingFile. It becomes ready once a file is
 * set or the download has failed, and it reads both values under the same lock the download
 * listener writes under.
 */
package app.share.dialog;

import java.io.File;

public class ShareFileSource implements ShareHelper.PendingFile<File> {
    public final ShareClickListener owner;

    public ShareFileSource(ShareClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public boolean isReady() {
        synchronized (owner.files) { return owner.files[0] != null || owner.failed[0]; }
    }

    @Override
    public File getData() {
        synchronized (owner.files) { return owner.files[0]; }
    }
}
