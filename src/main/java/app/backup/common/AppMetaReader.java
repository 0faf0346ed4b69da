package app.backup.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/**
 * Reads the app's package info and manifest meta-data, and the device id.
 */
public final class AppMetaReader {

    private static Bundle metaData;

    private AppMetaReader() {
    }

    /**
     * Loads the manifest meta-data once; later calls keep the first result.
     */
    public static synchronized void init(Context context) {
        if (metaData != null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
        }
    }

    /**
     * The channel from the CHANNEL meta-data, or "" when it is absent.
     */
    public static String getChannel(Context context) {
        init(context);
        String channel = metaData.getString("CHANNEL");
        return channel == null ? "" : channel;
    }

    /**
     * The Android id of the device, or "" when the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The SDK_FLAGS meta-data, 0 when it is absent.
     */
    public static int getSdkFlags(Context context) {
        init(context);
        return metaData.getInt("SDK_FLAGS", 0);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    /**
     * The name of the running process with that pid, or "" when it is not found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
