/*
 * Reloads the activity's current folder with loading shown and refresh requested, reusing the page
 * index and size of the request that failed.
 */
package com.qihoo.cloudisk.folder;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final LoadCallback loadCallback;

    public RetryClickListener(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onClick(View v) {
        LoadCallback loadCallback = this.loadCallback;
        loadCallback.activity.loadFolder(loadCallback.activity.currentFolder, true, true, this.loadCallback.pageIndex, this.loadCallback.pageSize);
    }
}
