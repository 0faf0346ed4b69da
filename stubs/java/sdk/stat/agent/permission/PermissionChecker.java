// Stand-in for the stat agent SDK's permission switches: the SDK can't be had; flags are kept in memory.
package sdk.stat.agent.permission;

import java.util.HashMap;
import java.util.Map;

public final class PermissionChecker {
    private static final Map<String, Boolean> FLAGS = new HashMap<>();

    private PermissionChecker() {
    }

    public static void setPermissionFlag(String permission, boolean allowed) {
        FLAGS.put(permission, allowed);
    }
}
