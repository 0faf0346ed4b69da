package app.cloud.client.base.device;

import android.os.Build;

/** The phone model and system version, as reports name them. */
public class DeviceInfo {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
