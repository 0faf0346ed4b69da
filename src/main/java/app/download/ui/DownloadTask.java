/*
 * Shows toasts for transfer events of one store type while attached. start and stop add and remove
 * the same listener instance on the store that GlobalManager returns for taskId, so each start
 * needs a matching stop.
 */
package app.download.ui;

import android.content.Context;

import com.qihoo.cloudisk.R;

import app.download.manager.DownloadCache;
import transport.listener.GlobalListener;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;

public class DownloadTask {

    public final int taskId;
    public Context context;

    public DownloadTask(Context context, int taskId) {
        this.context = context;
        this.taskId = taskId;
    }


    public final GlobalListener listener = new GlobalListener() {
        @Override
        public void onBegin(DownloadCache task) {
            // Both branches show the same message; only the last argument to showRes differs, 4
            // when blockDone is 0 and 1 otherwise.
            if (task.blockDone == 0) {
                ToastUtils.showRes(context, R.string.file_complete_download, 4);
            } else {
                ToastUtils.showRes(context, R.string.file_complete_download, 1);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete() {
            ToastUtils.showRes(context, R.string.file_start_download, 4);
        }
    };

    public void start() {
        GlobalManager.getInstance().getSafeStoreByType(taskId).addStateListener(listener);
    }

    public void stop() {
        GlobalManager.getInstance().getSafeStoreByType(taskId).removeStateListener(listener);
    }
}
