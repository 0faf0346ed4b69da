/*
 * Reads and writes boolean flags in the current session's settings. A missing key reads as true. A
 * failed read returns false, and a failed write is logged and dropped.
 */
package app.account4;

import app.manager.GlobalManager;

public class PrefsStore {

    public boolean getBoolean(String key) {
        try {
            return GlobalManager.getSession().settings.getBoolean(key, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            GlobalManager.getSession().settings.putBoolean(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
