/*
 * Wraps one named preference file in a PreferenceStore and exposes typed get/set pairs, each tied
 * to a fixed string key so that a getter and its setter read and write the same entry. Getters
 * return a built-in default until the matching setter has stored a value. hasSaveSdPath checks the
 * stored save path against the file system through PathUtils. Only getOrSetLastLoginTime both
 * reads and writes, and the sign of its argument picks which.
 */
package app.backup;

import android.content.Context;

import app.backup.async2.util.PathUtils;
import app.backup.common.PreferenceStore;

/**
 * These are per-name preferences opened in private mode.
 */
public class AppSettings extends PreferenceStore {
    /**
     * Android returns the same preferences for the same name, so two instances built with one name
     * see each other's writes.
     */
    public AppSettings(Context ctx, String name) {
        super(ctx.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public int getLastUpdateShowVersion() {
        return getInt("last_update_show_version", 0);
    }

    public long getSpeedLimitDownload() {
        return getLong("speed_limit_download_value", 0);
    }

    public long getSpeedLimitUpload() {
        return getLong("speed_limit_upload_value", 0);
    }

    public long getLastUpdateShowTime() {
        return getLong("last_update_show_time", 0);
    }

    public int getSortMode() {
        // Four is returned until setSortMode stores a value; the per-type entries below use their
        // own keys and do not fall back to this one.
        return getInt("sort_mode", 4);
    }

    public int getSortModeFor(int type) {
        // The key is a plain concatenation, so type 3 reads "sort_mode3" and type -1 reads
        // "sort_mode-1"; none of these match the bare "sort_mode" key.
        return getInt("sort_mode" + type, 4);
    }

    public String getSaveSdPath() {
        return getString("FILE_SAVE_SD", null);
    }

    public boolean hasSaveSdPath() {
        return PathUtils.exists(getSaveSdPath());
    }

    public boolean isWithdrawFirstShown() {
        // Reads true until markWithdrawShown has written false, and no method here writes true
        // again.
        return getBoolean("withdraw_first_shown", true);
    }

    public long getOrSetLastLoginTime(long longs) {
        String key = "last_login_time";
        // A positive argument is stored and returned; zero or a negative one leaves storage
        // unchanged and returns the saved time, or 0 if none was saved. For example, 1700 stores
        // and returns 1700, and a later call with 0 returns 1700.
        if (longs > 0) {
            putLong(key, longs);
        } else {
            longs = getLong(key, 0);
        }
        return longs;
    }

    public int getPassLockRemainTimes() {
        return getInt("pass_lock_remain_times", 5);
    }

    public void setLastUpdateShowVersion(int version) {
        putInt("last_update_show_version", version);
    }

    public void markWithdrawShown() {
        putBoolean("withdraw_first_shown", false);
    }

    public void setSpeedLimitDownload(long value) {
        putLong("speed_limit_download_value", value);
    }

    public void setSpeedLimitUpload(long value) {
        putLong("speed_limit_upload_value", value);
    }

    public void setLastUpdateShowTime(long time) {
        putLong("last_update_show_time", time);
    }

    public void setPassLockRemainTimes(int times) {
        putInt("pass_lock_remain_times", times);
    }

    public void setSaveSdPath(String sdPath) {
        putString("FILE_SAVE_SD", sdPath);
    }

    public void setSortMode(int mode) {
        putInt("sort_mode", mode);
    }

    public void setSortModeFor(int type, int mode) {
        putInt("sort_mode" + type, mode);
    }

    /**
     * Last measured transfer speeds on mobile data and on wifi (SpeedStats keeps them in range).
     */
    public long getMobileSpeed() {
        return getLong("mobile_speed", 0);
    }

    public void setMobileSpeed(long speed) {
        putLong("mobile_speed", speed);
    }

    public long getWifiSpeed() {
        return getLong("wifi_speed", 0);
    }

    public void setWifiSpeed(long speed) {
        putLong("wifi_speed", speed);
    }
}
