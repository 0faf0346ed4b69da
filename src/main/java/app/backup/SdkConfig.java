/*
 * Keeps process-wide app identity and context in static fields, which init fills in one pass. init
 * also starts SharedPrefs and AppMetaReader and takes the device id and flags from the latter.
 * Most getters go through checkInit, so they throw a RuntimeException until init has stored a
 * context. getDeviceModel reads Build directly and needs no init.
 */
package app.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

import app.backup.common.AppMetaReader;

public class SdkConfig {
    public static Context appContext;

    public static String appName;

    /**
     * These defaults can only be seen through direct field reads, since the getters throw before
     * init.
     */
    public static String appId = "0000";

    public static String deviceId = "";

    public static int sdkFlags = 0;

    public static File externalDir;

    /**
     * Only appContext is tested; the other fields are not checked.
     */
    public static void checkInit() {
        if (appContext == null) {
            throw new RuntimeException("Must call SdkConfig.init() before.");
        }
    }

    public static String getAppName() {
        checkInit();
        return appName;
    }

    public static String getAppId() {
        checkInit();
        return appId;
    }

    public static String getChannel() {
        String channel = "";
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
                PackageManager.GET_META_DATA);
            // The result is "" when the package lookup fails and null when there is no meta-data
            // or no string CHANNEL entry. Otherwise it is the value with one leading underscore
            // removed, so "_ab" becomes "ab".
            channel = info.metaData != null ? info.metaData.getString("CHANNEL") : null;
            if (channel != null && channel.startsWith("_")) {
                channel = channel.substring(1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static Context getContext() {
        checkInit();
        return appContext;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static File getExternalDir() {
        checkInit();
        return externalDir;
    }

    public static int getSdkFlags() {
        checkInit();
        return sdkFlags;
    }

    public static String getDeviceId() {
        checkInit();
        return deviceId;
    }

    public static final void init(Context ctx, String name, String id) {
        appContext = ctx;
        appName = name;
        appId = id;
        // appName is assigned before this line because the folder name is built from it; this only
        // builds a File object and does not create the folder.
        externalDir = new File(ctx.getExternalFilesDir(null), appName);
        SharedPrefs.init(ctx);
        // AppMetaReader is initialized before the two reads from it that follow.
        AppMetaReader.init(ctx);
        deviceId = AppMetaReader.getDeviceId(ctx);
        sdkFlags = AppMetaReader.getSdkFlags(ctx);
    }
}
