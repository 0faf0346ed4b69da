/*
 * Keeps the logged-in user's base directory pointed at storage that is actually available.
 * register hooks the one receiver instance to shutdown and media mount/unmount broadcasts and runs
 * a first check, and each later media broadcast starts another background check through
 * checkSdcardAsync. updateSdcardState keeps the saved path while an available volume has exactly
 * that path; otherwise it switches to the first available volume, or to an empty path when none is
 * available. The shutdown broadcast sets the shared volatile shutDown flag, which stops any
 * further directory updates.
 */
package com.qihoo.cloudisk.sdk.core.sdcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.backup.AppSettings;
import app.backup.UserSession;
import app.manager.GlobalManager;
import app.cloud.client.sdk.util.storage.PathUtils;
import app.cloud.client.sdk.util.storage.StorageVolume;

import java.util.List;

public class SDCardMonitor extends BroadcastReceiver {

    /**
     * The single receiver that every register and unregister call works on; the private
     * constructor keeps it the only instance.
     */
    public static SDCardMonitor instance = new SDCardMonitor();

    public static void checkSdcard(Context context) {
        updateSdcardState(context);
    }

    /**
     * Starts a new thread on each call; any Throwable from the check is printed and dropped so it
     * never reaches the caller's thread.
     */
    public static void checkSdcardAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkSdcard(context);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    public static volatile boolean shutDown = false;

    /**
     * shutDown is checked again before each directory write because the receiver can set it on
     * another thread while the volume list is being read.
     */
    public static void updateSdcardState(final Context context) {
        List<StorageVolume> volumes = PathUtils.getStorageVolumes((context));

        // 如果跳到关机页面, 停止同步SD卡状态
        if (shutDown) {
            return;
        }

        UserSession session = GlobalManager.getInstance().getSession();
        if (!GlobalManager.getInstance().isLoggedIn()) {
            return;
        }
        AppSettings appSettings = session.settings;
        if (appSettings == null) {
            return;
        }

        String defaultPath = appSettings.getSaveSdPath();
        boolean hasDefaultPath = false;
        if (!TextUtils.isEmpty(defaultPath)) {
            // Only a volume that is available and whose path equals the saved one keeps the saved
            // choice; an empty saved path skips this loop and always falls through to reselection.
            for (StorageVolume picVolume : volumes) {
                if (picVolume.isAvailable()) {
                    if (TextUtils.equals(picVolume.path, defaultPath)) {
                        hasDefaultPath = true;
                        break;
                    }
                }
            }
        }
        if (hasDefaultPath) {
            return;
        }
        // 如果跳到关机页面, 停止同步SD卡状态
        if (shutDown) {
            return;
        }
        // The first available volume in list order wins; the return stops the empty-path write
        // below.
        for (StorageVolume volume : volumes) {
            if (volume.isAvailable()) {
                session.userDirs.updateBaseDir(volume.path);
                return;
            }
        }
        if (shutDown) {
            return;
        }
        session.userDirs.updateBaseDir("");
    }


    public static void register(Context context) {
        // Uses the application context so the registration does not hold on to a short-lived
        // component.
        context = context.getApplicationContext();
        // Unregistering first means repeated register calls do not stack duplicate registrations
        // of the same instance.
        unregister(context);
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        context.registerReceiver(instance, pkgFilter);

        IntentFilter diskFilter = new IntentFilter();
        diskFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        diskFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount intents carry a file: URI, so without this data scheme the filter would not
        // match them.
        diskFilter.addDataScheme("file");
        context.registerReceiver(instance, diskFilter);

        checkSdcardAsync(context);
    }

    public static void unregister(Context context) {
        try {
            // A receiver that was never registered makes this throw, which is expected on the
            // first register call and ignored.
            context.getApplicationContext().unregisterReceiver(instance);
        } catch (Throwable e) {
            // java.lang.IllegalArgumentException: Receiver not registered
        }
    }

    private SDCardMonitor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent becomes an empty action and is treated like a media change. Once set,
        // shutDown is never cleared here.
        String action = (intent != null) ? intent.getAction() : "";
        if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
            shutDown = true;
            return;
        }
        //当SD卡插入，移出的监听操作
        checkSdcardAsync(context);
    }
}
