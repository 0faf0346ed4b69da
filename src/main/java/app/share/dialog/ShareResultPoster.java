/*
 * Delivers a waiting task's result on the UI thread. A null file, as after a failed download,
 * triggers onFailed; otherwise onReady gets the file.
 */
package app.share.dialog;

import java.io.File;

public class ShareResultPoster implements Runnable {
    public final ShareWaitTask owner;

    public ShareResultPoster(ShareWaitTask shareWaitTask) {
        owner = shareWaitTask;
    }

    @Override
    public void run() {
        if(owner.pending.getData() == null) {
            owner.callback.onFailed();
        } else {
            owner.callback.onReady((File) owner.pending.getData());
        }
    }
}
