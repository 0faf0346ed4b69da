package app.backup.prefs;

import android.content.SharedPreferences;

/**
 * Preferences kept per signed-in account: the shared key/value store, plus the name of the
 * account's own preferences file.
 */
public class PreferenceStore extends app.backup.common.PreferenceStore {

    public PreferenceStore(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Name of the preferences file of one account (its qid and a second account key).
     */
    public static String getPrefsName(String qid, String key) {
        return "prefs_" + qid + "_" + key;
    }

    public static String forUser(String qid, String key) {
        return getPrefsName(qid, key);
    }
}
