/*
 * Stores auto-backup settings and status in a private SharedPreferences file through the
 * PreferenceStore base class. Each setter writes one key, and the matching getter reads it back
 * with a fixed default: video backup, first video play and pause-on-low-power default to true, and
 * the other flags default to false or zero. Two getters work out their defaults: getBuckets picks
 * one based on the manual-set flag, and getLastTime saves the current time when none is stored.
 * The has...Setting methods let callers tell a key that was never written apart from a stored
 * false.
 */
package app.backup;

import android.content.Context;

import app.backup.media.MediaPaths;
import app.backup.common.PreferenceStore;

public class AutoBackupPrefs extends PreferenceStore {

    public AutoBackupPrefs(Context context, String name) {
        // The name picks which preferences file backs this store, and MODE_PRIVATE limits that
        // file to this app.
        super(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void clearVideoFirstPlay() {
        // Writes false instead of removing the key, so isVideoFirstPlay then returns false rather
        // than its true default.
        putBoolean("video_first_play", false);
    }

    public void updateLastTime() {
        // Stores wall-clock milliseconds, which getLastTime reads back.
        putLong("auto_backup_last_time", System.currentTimeMillis());
    }

    public void setBackupVideo(boolean isBackupVideo) {
        putBoolean("auto_backup_video", isBackupVideo);
    }

    public void setBackupOpened(boolean isBackupOpened) {
        putBoolean("auto_backup_opened", isBackupOpened);
    }

    public void setBackupOpened4g(boolean isBackupOpened) {
        putBoolean("auto_backup_opened_4g", isBackupOpened);
    }

    public void setBackupPaused(boolean isBackupPaused){
    	putBoolean("auto_backup_paused",isBackupPaused);
    }

    public void setPausedOnLowPower(boolean isPausedOnLowPower) {
        putBoolean("auto_backup_paused_on_low_power", isPausedOnLowPower);
    }

    /**
     * 保存备份标志
     */
    public void setBackupSuccess(boolean isBackupSuccess) {
        putBoolean("auto_backup_success", isBackupSuccess);
    }

    /**
     * @param count 新增自动备份成功时数量
     */
    public void setLastCount(int count) {
        putInt("auto_backup_last_count", count);
    }

    /**
     * @param count 上次备份失败数量
     */
    public void setLastFailureCount(int count) {
        putInt("auto_backup_last_failure_count", count);
    }

    /**
     * 获取自动备份的路径列表，手动设置时默认为空
     */
    public String getBuckets() {
        // A stored value always wins. When the key is absent, a manual setup gets an empty string,
        // and otherwise the path hash string from MediaPaths is used. This default is computed on
        // each call and is never saved.
        return getString("auto_backup_buckets",
                isManualSet() ? "" : MediaPaths.getPathHashString()
        );
    }

    /**
     * 是否为手动设置
     */
    public boolean isManualSet() {
        return getBoolean("auto_backup_is_manual_set", false);
    }

    /**
     * @return 上次备份失败数量
     */
    public int getLastFailureCount() {
        return getInt("auto_backup_last_failure_count", 0);
    }

    /**
     * @return 最后一次自动任务结束时间 {@link #updateLastTime}
     */
    public long getLastTime() {
        long lastTime = getLong("auto_backup_last_time", 0);

        // A missing, zero or negative value is replaced by the current time and saved. The first
        // call therefore starts the clock, and later calls return that same time until
        // updateLastTime runs.
        if (lastTime <= 0) {
            lastTime = System.currentTimeMillis();
            putLong("auto_backup_last_time", lastTime);
        }

        return lastTime;
    }

    public boolean isBackupSuccess() {
        return getBoolean("auto_backup_success", false);
    }

    public boolean hasBackupOpenedSetting() {
        // Needed because isBackupOpened returns false both for a stored false and for a key that
        // was never set.
        return contains("auto_backup_opened");
    }

    public boolean isBackupOpened() {
        return getBoolean("auto_backup_opened", false);
    }

    public boolean isBackupOpened4g() {
        return getBoolean("auto_backup_opened_4g", false);
    }

    public boolean hasBackupOpened4gSetting() {
        return contains("auto_backup_opened_4g");
    }

    public boolean isBackupPaused(){
    	return getBoolean("auto_backup_paused",false);
    }

    public boolean isPausedOnLowPower() {
        // Defaults to true, so backup pauses on low power unless the user has turned that off.
        return getBoolean("auto_backup_paused_on_low_power", true);
    }

    /**
     * 是否备份视频
     */
    public boolean isBackupVideo() {
        return getBoolean("auto_backup_video", true);
    }

    /**
     * 视频引导页是否第一次 默认为 true
     */
    public boolean isVideoFirstPlay() {
        return getBoolean("video_first_play", true);
    }

    public void setBuckets(String buckets) {
        putString("auto_backup_buckets", buckets);
    }

    /**
     * @param isManualSet 是否为手动设置
     */
    public void setManualSet(boolean isManualSet) {
        putBoolean("auto_backup_is_manual_set", isManualSet);
    }
}
