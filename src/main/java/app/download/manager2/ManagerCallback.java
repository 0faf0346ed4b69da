package app.download.manager2;

import android.content.Context;

import com.qihoo.qplayer.utils.LibUtils;
import com.qihoo.qplayer.utils.ZipAntUtils;

import app.download.DownloadCallback;
import app.download.DownloadTask;
import app.download.cache.FileUtils2;
import app.util2.MainThreadHandler;

public class ManagerCallback implements DownloadCallback {

    final DownloadManager manager;
    final Context context;

    public ManagerCallback(DownloadManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public static DownloadManager getManager(ManagerCallback callback) {
        return callback.manager;
    }

    @Override
    public void onThreadStarted(DownloadTask task) {
        switch (task.getStatus()) {
            case 60:
                ZipAntUtils.unZipFile(task.getSavePath(), LibUtils.getVideoLibPath(context, "4.6.3"));
                FileUtils2.deletePath(task.getSavePath());
                MainThreadHandler.getHandler().post(new NotifySuccessTask(this, task));
                break;
            case 50:
                MainThreadHandler.getHandler().post(new NotifyFailedTask(this, task));
                break;
            default:
                break;
        }
    }

    @Override
    public void onThreadFinished(DownloadTask task) {
        MainThreadHandler.getHandler().post(new NotifySizeTask(this, task));
    }

}
