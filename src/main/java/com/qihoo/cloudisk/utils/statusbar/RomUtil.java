package com.qihoo.cloudisk.utils.statusbar;

import android.os.Build;

/**
 * Tells which status-bar icon API the system offers: 1 MIUI, 2 Flyme, 3 ColorOS, 4 the platform
 * light-status-bar flag (API 23+), 0 none of these.
 */
public final class RomUtil {

    private RomUtil() {
    }

    public static int getRomType() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return 1;
        }
        if (manufacturer.contains("meizu")) {
            return 2;
        }
        if (manufacturer.contains("oppo")) {
            return 3;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return 4;
        }
        return 0;
    }
}
