/*
 * A background task that checks its PendingFile every 500 ms until it is ready, then posts a
 * ShareResultPoster to the UI thread. An interrupt is printed and polling continues.
 */
package app.share.dialog;

import app.common.util.ThreadUtils2;

/**
 * 等待下载完成
 */

public final class ShareWaitTask implements Runnable {
    public final ShareHelper.PendingFile pending;
    public final ShareHelper.ShareCallback callback;

    public ShareWaitTask(ShareHelper.PendingFile pending, ShareHelper.ShareCallback callback) {
        this.pending = pending;
        this.callback = callback;
    }

    @Override
    public void run() {
        while (!pending.isReady()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ThreadUtils2.runOnUiThread(new ShareResultPoster(this));
    }
}
