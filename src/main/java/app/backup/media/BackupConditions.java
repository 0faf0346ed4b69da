/*
 * Reads and writes the per-account backup preferences held by the session's accountManager. It
 * combines them with network and battery state into one go/no-go check, canBackup, which is
 * consulted before a run starts. Every accessor wraps its call in a try/catch, so an exception
 * from the session lookup or the store gives a fixed fallback: false for most reads, true for
 * isPowerSaveOn, and nothing at all for the setters.
 */
package app.backup.media;

import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.util.PowerMonitor;

import java.util.List;

/**
 * 备份条件判定器
 */
public class BackupConditions {

    /**
     * 判断是否满足上传条件, <br/>
     * 该方法不做是否正在上传的校验。
     */
    public boolean canBackup() {
        // All four preference reads happen up front, before any check, so each one is queried even
        // when login already fails.
        boolean isLoggedIn = GlobalManager.getInstance().isLoggedIn();
        boolean enabled = this.isBackupEnabled(); // user may turn it off
        boolean power = this.isPowerSaveOn(); // 低电量时暂停
        boolean folderSet = this.hasBackupPaths(); // 已设置媒体库目录
        if (!isLoggedIn) { // 未找到登录账号
            return false;
        }
        // Passes when Wi-Fi is connected or the mobile-data setting is on; e.g. no Wi-Fi with
        // isNetworkAllowed false returns false.
        if (!(NetworkMonitor.isWifiConnected() || this.isNetworkAllowed())) { // 仅wifi上传
            return false;
        }
        if (!enabled) {
            return false;
        }
        // Low battery blocks backup only while the pause-on-low-power setting is on; with it off,
        // a low battery does not stop backup.
        if (power && PowerMonitor.isLowBattery()) {
            return false;
        }
        if (!folderSet) { // 未设定上传目录
            return false;
        }
        return true;
    }

    public boolean isBackupVideo() {
        try {
            return GlobalManager.getSession().accountManager.isBackupVideo();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 停止后记录为false
     */
    public void stopUploadFlag() {
        try {
            GlobalManager.getSession().accountManager.setBackupSuccess(false);
        } catch (Exception e) {
        }
    }

    /**
     * 映射到本地配置，即是否已设定媒体目录
     */
    public final boolean hasBackupPaths() {
        List<String> paths = MediaPaths.readStoredPaths();
        // A null list and an empty list both count as no folders set.
        return !(paths == null || paths.size() == 0);
    }

    public boolean isBackupEnabled() {
        try {
            return GlobalManager.getSession().accountManager.isBackupOpened();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isNetworkAllowed() {
        try {
            return GlobalManager.getSession().accountManager.isBackupOpened4g();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasBackupOpened4gSetting() {
        try {
            return GlobalManager.getSession().accountManager.hasBackupOpened4gSetting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isPowerSaveOn() {
        try {
            return GlobalManager.getSession().accountManager.isPausedOnLowPower();
        } catch (Exception e) {
            // Falls back to true, so if the setting cannot be read, canBackup still stops on low
            // battery.
            return true;
        }
    }

    public boolean isBackupSuccess() {
        try {
            return GlobalManager.getSession().accountManager.isBackupSuccess();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Requires the master backup switch as well as the video preference, whereas isBackupVideo
     * ignores the master switch.
     */
    public boolean isVideoBackupEnabled() {
        if (!this.isBackupEnabled()) {
            return false;
        }
        try {
            return GlobalManager.getSession().accountManager.isBackupVideo();
        } catch (Exception e) {
            return false;
        }
    }

    public void setBackupEnabled(boolean enabled) {
        try {
            GlobalManager.getSession().accountManager.setBackupOpened(enabled);
        } catch (Exception e) {
        }
    }

    public void setNetworkAllowed(boolean enabled) {
        try {
            GlobalManager.getSession().accountManager.setBackupOpened4g(enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the paused flag; startUpload clears it and finishUpload sets it.
     */
    public void setUploadPaused(boolean paused) {
        try {
            GlobalManager.getSession().accountManager.setBackupPaused(paused);
        } catch (Exception e) {
        }
    }

    public void setPowerSaveOn(boolean on) {
        try {
            GlobalManager.getSession().accountManager.setPausedOnLowPower(on);
        } catch (Exception e) {
        }
    }

    /**
     * isBackupSuccess reads this flag; stopUploadFlag clears it.
     */
    public void markUploadDone() {
        try {
            GlobalManager.getSession().accountManager.setBackupSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the preference read by isBackupVideo and isVideoBackupEnabled.
     */
    public void setBackupVideo(boolean backupVideo) {
        try {
            GlobalManager.getSession().accountManager.setBackupVideo(backupVideo);
        } catch (Exception e) {
        }
    }

}
