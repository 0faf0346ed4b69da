/*
 * Holds one process-wide PreferenceStore over the default shared preferences and forwards a few
 * typed reads and writes to it. init must run first because every forwarder dereferences prefs;
 * later init calls keep the first store.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.backup.common.PreferenceStore;

public final class SharedPrefs {
    public static PreferenceStore prefs;

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void init(Context ctx) {
        if (prefs != null) return;
        // The application context is used so the store does not keep a reference to the context
        // that was passed in.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        prefs = new PreferenceStore(preferences);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public static void putString(String key, String value) {
        prefs.putString(key, value);
    }
}
