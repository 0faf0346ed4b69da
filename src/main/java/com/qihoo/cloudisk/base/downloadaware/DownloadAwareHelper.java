/*
 * Turns state changes of one downloader, looked up by id through GlobalManager, into toasts.
 * startMonitoring and stopMonitoring add and remove the same listener, which toasts on start and
 * on config change.
 */
package com.qihoo.cloudisk.base.downloadaware;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadTask;
import com.qihoo.cloudisk.sdk.core.transport.download.a.DownloadStateListener;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;

/**
 * 下载开始和完成时弹出提示
 */
public class DownloadAwareHelper {
    private final int taskId;
    private Context context;

    public DownloadAwareHelper(Context context, int taskId) {
        this.context = context;
        this.taskId = taskId;
    }

    public void startMonitoring() {
        GlobalManager.getInstance().getDownloader(taskId).addStateListener(listener);
    }

    public void stopMonitoring() {
        GlobalManager.getInstance().getDownloader(taskId).removeStateListener(listener);
    }

    /**
     * Kept in one final field so removeStateListener receives the very instance that was added.
     */
    private final DownloadStateListener listener = new DownloadStateListener() {
        @Override
        public void onStarted() {
            ToastUtils.showResToast(context, R.string.file_start_download, 4);
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onConfigChanged(DownloadTask config) {
            // The last argument is 4 when errorCode is 0 and 1 otherwise; the same completion text
            // is shown either way.
            ToastUtils.showResToast(context, R.string.file_complete_download,
                    config.errorCode == 0 ? 4 : 1);
        }
    };
}
