package app.backup.common;

import android.content.SharedPreferences;

/**
 * Typed reads and writes over one SharedPreferences file. Writes are applied asynchronously.
 */
public class PreferenceStore {

    protected final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Name of the per-account preferences file (auto-backup settings of that account). */
    public static String getPrefsName(String qid, String eid) {
        return "auto_backup_" + qid + "_" + eid;
    }

    public static String forUser(String qid, String eid) {
        return getPrefsName(qid, eid);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Drops the key (ScreenLock clears the passcode this way). */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
