/*
 * Fragment base that attaches a DownloadTask's listener while visible: onResume adds it and
 * onPause removes it. The task is built on first use with getTaskType, which is 1 here and which
 * subclasses can override.
 */
package app.download.ui;

import app.fragment.BaseFragment;

public class DownloadComponent extends BaseFragment {
    public DownloadTask task;

    @Override
    public void onPause() {
        super.onPause();
        getTask().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        getTask().start();
    }

    public final DownloadTask getTask() {
        if (task == null) {
            task = new DownloadTask(getContext(), getTaskType());
        }
        return task;
    }

    public int getTaskType() {
        return 1;
    }
}
