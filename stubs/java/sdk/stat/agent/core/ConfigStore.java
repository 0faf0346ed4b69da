// Stand-in for the stat agent SDK's settings store: the SDK can't be had; values are kept in memory.
package sdk.stat.agent.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ConfigStore {
    private static String appKey;
    private static String channel;
    private static boolean debugMode;
    private static final Map<String, Boolean> FLAGS = new HashMap<>();

    private ConfigStore() {
    }

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void putFlag(String name, boolean value) {
        FLAGS.put(name, value);
    }
}
