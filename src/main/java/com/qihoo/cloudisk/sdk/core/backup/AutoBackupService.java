/*
 * Keeps one media observer registered on the external image and video stores, and moves the
 * service into or out of the foreground with a notification. onCreate makes a one-off check that
 * resumes backup tasks and starts the network task, but only on Wi-Fi with a user logged in. Each
 * start command registers the observer if it is not registered yet, then applies the foreground
 * start or stop action carried in the intent. It then calls dispatchChange on the observer.
 * Callers use start, startForegroundMode and stopForegroundMode instead of building intents.
 */
package com.qihoo.cloudisk.sdk.core.backup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.backup.DrawableIds;
import app.backup.StringResources;
import app.backup.media.MediaObserver;
import app.manager.GlobalManager;
import app.common.util.ThreadUtils2;

/**
 * Watches the media store for changes and resumes pending backup tasks.
 */
public class AutoBackupService extends Service {

    private static final String START_FOREGROUND = "com.qihoo.cloudisk.sdk.core.backup.AutoBackupService.START_FOREGROUND";
    private static final String STOP_FOREGROUND = "com.qihoo.cloudisk.sdk.core.backup.AutoBackupService.STOP_FOREGROUND";
    /**
     * Static so it can be read without a service reference; set by showForegroundNotification and
     * cleared by the stop action.
     */
    public static boolean isForeground;
    /**
     * Stays null until both registrations succeed; onStartCommand uses null to decide whether to
     * register.
     */
    public MediaObserver mediaObserver;

    /**
     * Starts the service.
     * @param context
     */
    public static void start(Context context) {
        // Any exception from startService, such as the platform refusing a background start, is
        // printed and swallowed, so callers never see a failure.
        try {
            Intent intent = new Intent(context, AutoBackupService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                // Runs once per service creation, not once per start command; any exception is
                // printed so a failure cannot escape.
                try {
                    if (NetworkMonitor.isWifiConnected()) {
                        if (GlobalManager.getInstance().isLoggedIn()) {
                            GlobalManager.getInstance().getSafeStoreByType(1).resumeAll();
                            GlobalManager.getInstance().getNetworkTaskByType(1).start();
                        } else {
                            Log.d("AutoBackupService", "Not active user logged in, giving up auto resume tasks");
                        }
                    } else {
                        Log.d("AutoBackupService", "Not in wifi, giving up auto resume tasks");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaObserver == null) {
            MediaObserver observer = new MediaObserver();
            try {
                getContentResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                        observer);
                getContentResolver().registerContentObserver(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                        observer);
                // Assigned only after both registrations succeed, so a failure leaves the field
                // null and the next start command tries again.
                mediaObserver = observer;
            } catch (Exception e) {
                // A start through startForegroundService must still go foreground before leaving.
                if (intent != null && START_FOREGROUND.equals(intent.getAction())) {
                    showForegroundNotification();
                }
                // Registration failed; retry later by restarting in foreground mode
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startForegroundMode(AutoBackupService.this);
                    }
                }, 5 * 1000);
                // Returns before the dispatch below, because mediaObserver is still null on this
                // path.
                return START_STICKY;
            }
        }

        // The intent is null when the system recreates this sticky service, and then only the
        // dispatch runs.
        if (intent != null) {
            boolean isStart = START_FOREGROUND.equals(intent.getAction());
            boolean isStop = STOP_FOREGROUND.equals(intent.getAction());
            if (isStart) {
                showForegroundNotification();
            } else if (isStop) {
                // stopForeground(false) leaves the notification showing, so it is cancelled by id
                // 1, the same id given to startForeground.
                stopForeground(false);
                NotificationManagerCompat.from(this).cancel(1);
                isForeground = false;
            }
        }
        // Runs on every start command, including a plain start() with no action, so each start
        // prompts the observer as if media had changed.
        mediaObserver.dispatchChange(false);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the service in foreground mode.
     * @param context
     */
    public static void startForegroundMode(Context context) {
        try {
            Intent intent = new Intent(context, AutoBackupService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(START_FOREGROUND);
            // From Android O, startForegroundService obliges the service to call startForeground
            // soon. onStartCommand does that for START_FOREGROUND on both the success path and the
            // failure path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to leave foreground mode.
     * @param context
     */
    public static void stopForegroundMode(Context context) {
        try {
            Intent intent = new Intent(context, AutoBackupService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(STOP_FOREGROUND);
            // Plain startService is enough here because leaving the foreground carries no
            // startForeground obligation. If the service is not running, this creates it first.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showForegroundNotification() {
        PackageManager pm = getPackageManager();
        Intent notificationIntent = pm.getLaunchIntentForPackage(getPackageName());
        // Without a launch intent, the notification is still built, with no tap action, since a
        // start through startForegroundService must reach startForeground.
        PendingIntent pi = null;
        if (notificationIntent != null) {
            // Reshapes the launch intent to match a launcher tap: MAIN action, LAUNCHER category
            // and no package restriction.
            notificationIntent.setPackage(null);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing request-code-0 intent.
            pi = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Channels exist only from O. Creating the channel again with the same id only updates its
        // name, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "auto_backup", getString(StringResources.foreground_notification_title), NotificationManager.IMPORTANCE_LOW));
        }
        // The channel id must match the one created above for the notification to post on O and
        // later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "auto_backup");
        builder.setContentTitle(getString(StringResources.foreground_notification_title));
        builder.setContentText(getString(StringResources.foreground_notification_message));
        builder.setSmallIcon(DrawableIds.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(getString(StringResources.foreground_notification_message));
        builder.setStyle(style);
        builder.setContentIntent(pi);
        startForeground(1, builder.build());
        // Set only after startForeground returns.
        isForeground = true;
    }

}
