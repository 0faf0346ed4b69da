/*
 * Logs the user out by wiping account state and then restarting at the splash screen.
 * clearAccountData runs its steps in a fixed order, each after the first inside its own try block,
 * so a failing step is printed and the remaining steps still run.
 */
package com.qihoo.cloudisk.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.music.MusicPlayerService;
import com.qihoo.cloudisk.sdk.core.backup.AutoBackupService;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;

/**
 * 退出登录，清空账户相关数据后回到启动页
 */
public class LogoutHelper {
    public static void logout(Context context) {
        clearAccountData(context);
        SplashActivity.restartForLogout(context);
    }

    /**
     * The preference wipe is the only step outside a try block, so an exception there propagates
     * and skips every later step. commit writes synchronously, so the preferences are empty before
     * refreshUser runs.
     */
    public static void clearAccountData(Context context) {
        // 1,清空ecs_account里面的所有记录
        context.getSharedPreferences("ecs_account.xml", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
        try {
            clearAccountInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3,清空 SDK
        try {
            clearSdkAndMusic(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 4,清空自动备份
        try {
            AutoBackupService.clearBackupState(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 5,清空其他信息
        try {
            clearReserved(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearSdkAndMusic(Context context) {
        GlobalManager.getInstance().logout(context);
        stopMusicPlayer(context);

    }

    private static void clearAccountInfo() {
        AccountManager.getInstance().refreshUser();
    }

    /**
     * Only acts while the service reports it is running: a stop command is delivered through
     * startService, and the service is then stopped with the same intent.
     */
    private static void stopMusicPlayer(Context context) {
        if (MusicPlayerService.isRunning) {
            Intent musicServiceIntent = new Intent(context, MusicPlayerService.class);
            musicServiceIntent.putExtra("key.cmd.name", "cmd.stop");
            context.startService(musicServiceIntent);
            context.stopService(musicServiceIntent);
        }
    }

    private static void clearReserved(Context context) {
    }
}
