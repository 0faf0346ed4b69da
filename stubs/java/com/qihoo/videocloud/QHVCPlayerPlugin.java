// Stand-in for the video cloud player SDK's decoder plug-in loader: the plain player needs no plug-in,
// so the built-in one counts as installed and loading always succeeds.
package com.qihoo.videocloud;

public class QHVCPlayerPlugin {
    private static final QHVCPlayerPlugin INSTANCE = new QHVCPlayerPlugin();
    private boolean defaultPluginInstalled = true;
    private String pluginType = "";

    public static QHVCPlayerPlugin getInstance() {
        return INSTANCE;
    }

    public void setDefaultPluginInstalled(boolean installed) {
        // The plain player decodes with the platform, so its own decoder is always there.
        defaultPluginInstalled = true;
    }

    public boolean isDefaultPluginInstalled() {
        return defaultPluginInstalled;
    }

    public boolean isPluginInstalled() {
        return true;
    }

    public void setPlayerPluginType(String type) {
        pluginType = type;
    }

    /** 0 when the plug-in is ready. */
    public int loadPlugin() {
        return 0;
    }
}
