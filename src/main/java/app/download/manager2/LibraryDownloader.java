/*
 * Downloads the player's native library archive that matches this device's CPU. The constructor
 * picks the archive name and arch label from the CPU features that are reported. doStart asks the
 * player API for a download URL. OnRecivedData then either marks the task failed or queues that
 * URL and launches the actual transfer.
 */
package app.download.manager2;

import android.content.Context;

import com.qihoo.qplayer.utils.LibUtils;

import app.download.BaseDownloadTask;
import app.download.player.PlayerDownloadUrlTask;
import app.request.RequestTask;

public class LibraryDownloader extends BaseDownloadTask implements RequestTask.ResultListener {

    public Context context;
    public String arch;
    public String savePath2;
    public String version;

    public LibraryDownloader(Context context) {
        LibUtils.CpuInfo cpuInfo = LibUtils.getCpuInfo();
        this.context = context;
        String archName = null;
        // ARMv7 with NEON gets the neon build and ARMv7 without NEON gets the plain v7 build. Any
        // other CPU falls back to armeabi with the label arm-v6.
        if (cpuInfo.hasArmV7) {
            if (cpuInfo.hasNeon) {
                archName = "armeabi-v7a-neon.zip";
                arch = "arm-v7-neon";
            } else {
                archName = "armeabi-v7a.zip";
                arch = "arm-v7";
            }
        } else {
            archName = "armeabi.zip";
            arch = "arm-v6";
        }
        // The archive is saved in the app's files directory, for example as armeabi-v7a.zip, and
        // buildSavePath hands that path to the base task.
        savePath2 = context.getFilesDir().getPath() + "/" + archName;
        this.version = "4.6.3";
    }

    @Override
    public String buildSavePath() {
        return savePath2;
    }

    @Override
    public void doStart() {
        PlayerDownloadUrlTask.Params params = new PlayerDownloadUrlTask.Params();
        params.soVersion = this.version;
        params.soType = this.arch;

        PlayerDownloadUrlTask task = new PlayerDownloadUrlTask(context);
        task.setListener(this);
        task.executeCompat(params);
    }

    @Override
    public void OnRecivedData(RequestTask task, Object result) {
        if (result == null || !(result instanceof String)) {
            // ManagerCallback treats status 50 as failure, so a missing or non-string URL ends the
            // download through its failure path.
            status = 50;
            notifyStatusChanged();
            return;
        }

        String url = (String) result;
        addUrl(url);
        launchDownload();
    }

}
