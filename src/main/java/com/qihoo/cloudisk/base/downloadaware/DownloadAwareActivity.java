/*
 * Gives activities one lazily created DownloadTask that runs only while they are in the
 * foreground: onResume starts it, onPause stops it, and getDownloadMode chooses its mode.
 */
package com.qihoo.cloudisk.base.downloadaware;

import com.qihoo.cloudisk.base.BaseActivity;

import app.download.ui.DownloadTask;

public abstract class DownloadAwareActivity extends BaseActivity {

    public DownloadTask downloadTracker;

    @Override
    public void onPause() {
        super.onPause();

        getDownloadTracker().stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        getDownloadTracker().start();
    }

    /**
     * Builds the tracker on first call, so getDownloadMode is read only once; an override must
     * return its final value by the first onResume.
     */
    public final DownloadTask getDownloadTracker() {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTask(this, getDownloadMode());
        }
        return downloadTracker;
    }

    /**
     * Subclasses override this to pick another mode for the tracker.
     */
    public int getDownloadMode() {
        return 1;
    }

}
