package app.core;

import app.backup.UserSession;
import app.manager.GlobalManager;

public class Bootstrap {
    /**
     * Constructing a Bootstrap calls GlobalManager.getInstance().
     */
    public Bootstrap() {
        // Reads the session held by the GlobalManager singleton.
        UserSession session = GlobalManager.getInstance().session;
    }
}
