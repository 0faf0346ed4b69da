/*
 * Tears down a signed-in session. logout clears the account preferences file, signs out of
 * AccountManager, stops per-user managers and music playback, takes the auto-backup service out of
 * foreground mode and runs the onLogout hook. Each step after the wipe has its own try/catch, so
 * one failure doesn't skip the rest. logoutAndShowSplash then returns to the splash screen.
 */
package app.account2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.music.MusicPlayerService;
import com.qihoo.cloudisk.sdk.core.backup.AutoBackupService;

import app.cloud.client.feature.account.AccountManager;
import app.manager.GlobalManager;

public class SessionManager {

    public static void stopBackupTasks(Context context) {
        GlobalManager.getInstance().onUserLogout(context);
        // the stopped managers are dropped, so the next sign-in builds new ones (onUserLogout only stops them)
        GlobalManager.getInstance().release();
        stopMusicService(context);
    }

    public static void stopMusicService(Context context) {
        if (MusicPlayerService.isRunning) {
            // The stop command reaches the service through startService before stopService ends
            // it.
            Intent intent = new Intent(context, MusicPlayerService.class);
            intent.putExtra("key.cmd.name", "cmd.stop");
            context.startService(intent);
            context.stopService(intent);
        }
    }

    public static void logout(Context context) {
        // commit writes synchronously, so the cleared account data is on disk before the later
        // steps run.
        context.getSharedPreferences("ecs_account.xml", Context.MODE_PRIVATE).edit().clear().commit();
        try {
            releaseSdk();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopBackupTasks(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AutoBackupService.stopForegroundMode(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onLogout(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLogout(Context context) {
    }

    public static void logoutAndShowSplash(Context context) {
        logout(context);
        SplashActivity.launchAfterLogout(context);
    }

    public static void releaseSdk() {
        AccountManager.getInstance().logout();
    }

}
