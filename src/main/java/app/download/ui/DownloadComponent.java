package app.download.ui;

import app.cloud.client.ui.BaseFragment;

public class DownloadComponent extends BaseFragment {
    public DownloadTask task;

    @Override
    public void V2() {
        super.V2();
        getTask().start();
    }

    @Override
    public void Z2() {
        super.Z2();
        getTask().stop();
    }

    public final DownloadTask getTask() {
        if (task == null) {
            task = new DownloadTask(P1(), getTaskType());
        }
        return task;
    }

    public int getTaskType() {
        return 1;
    }
}
