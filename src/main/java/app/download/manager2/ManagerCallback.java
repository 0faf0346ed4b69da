/*
 * Turns download task events into listener calls on the main thread. On the finished status it
 * unpacks the archive into the versioned library directory and deletes the zip on the calling
 * thread, and only then posts the success notice. Failures and progress are only posted.
 */
package app.download.manager2;

import android.content.Context;

import com.qihoo.qplayer.utils.LibUtils;
import com.qihoo.qplayer.utils.ZipAntUtils;

import com.qihoo.xstmcrack.utils.MainHandler;

import app.download.DownloadCallback;
import app.download.DownloadTask;
import app.download.cache.FileUtils2;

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
    public void onStatusChanged(DownloadTask task) {
        switch (task.getStatus()) {
            case 60:
                // ManagerCallback handles status 60 as finished. Extraction has to happen before
                // the delete, because both use the same save path.
                ZipAntUtils.unZipFile(task.getSavePath(), LibUtils.getVideoLibPath(context, "4.6.3"));
                FileUtils2.deletePath(task.getSavePath());
                MainHandler.getMainHandler().post(new NotifySuccessTask(this, task));
                break;
            case 50:
                MainHandler.getMainHandler().post(new NotifyFailedTask(this, task));
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(DownloadTask task) {
        MainHandler.getMainHandler().post(new NotifySizeTask(this, task));
    }

}
