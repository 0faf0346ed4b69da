package app.core;

import app.cloud.main.common.Session;
import app.manager.GlobalManager;

public class Bootstrap {
    /**
     * Constructing a Bootstrap calls GlobalManager.getInstance().
     */
    public Bootstrap() {
        // Reads the session held by the GlobalManager singleton.
        Session session = GlobalManager.getInstance().session;
    }
}
