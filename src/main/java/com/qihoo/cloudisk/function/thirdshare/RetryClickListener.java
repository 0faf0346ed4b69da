/*
 * Retry action for a failed first-page share list load: on click, it reloads the page number held
 * by its callback on that callback's activity.
 */
package com.qihoo.cloudisk.function.thirdshare;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final ShareLoadCallback loadCallback;

    public RetryClickListener(ShareLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onClick(View v) {
        ShareListActivity.reloadPage(loadCallback.activity, loadCallback.page);
    }
}
