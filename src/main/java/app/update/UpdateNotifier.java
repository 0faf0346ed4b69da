/*
 * Shows the single status-bar notification for the update download. Every call uses the same
 * notification ID, so each one replaces the previous one and cancel removes it. Below 100 percent
 * it reuses a cached builder for a progress notification. At exactly 100 it builds a fresh
 * notification whose tap opens the downloaded file through a FileProvider URI typed as a package
 * archive. On Android 8 and later the constructor creates the low-importance channel, which must
 * exist before posting on it.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;

import java.io.File;

public class UpdateNotifier {

    /**
     * One fixed ID makes progress, completion and cancel all act on the same notification.
     */
    private static final int NOTIFICATION_UPGRADE = 10000;

    private static final String CHANNEL_UPGRADE = "upgrade";

    public Context context;

    public NotificationManager notificationManager;

    public UpdateNotifier(Context cx) {
        context = cx;
        notificationManager = (NotificationManager) cx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so building several notifiers
            // is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_UPGRADE,
                    cx.getString(R.string.upgrade_downloading_title), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * 移除通知
     */
    public void cancel() {
        notificationManager.cancel(NOTIFICATION_UPGRADE);
    }

    public NotificationCompat.Builder builder;
    /**
     * Built once and reused, so each progress update changes the same builder rather than starting
     * a new one.
     */
    public final NotificationCompat.Builder getBuilder(Context cx) {
        if (builder == null) {
            builder = new NotificationCompat.Builder(cx, CHANNEL_UPGRADE);
        }
        return builder;
    }
    /**
     * 更新通知栏
     *
     * @param percent   下载进度百分比
     * @param totalSize 升级包总大小，-1 表示不能获取到文件大小，不能计算进度
     * @param curFile   当前下载的升级包路径或者已下载的完整升级包路径
     */
    public void updateNotification(int percent, int totalSize, File curFile) {

        // Values above 100 are ignored; values below 0 are not filtered here.
        if (percent > 100) {
            // 异常，不用通知
            return;
        }

        if (percent == 100) { // 提示是否要安装，确保可用
            // The authority is the package name plus ".provider"; getUriForFile throws if no
            // FileProvider with that authority covers the file.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", curFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A new builder is used so no progress bar from the cached one carries over to the
            // finished notification.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_UPGRADE);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setContentTitle(context
                    .getString(R.string.upgrade_downloaded));
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
            // intent always points at the current file.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notificationBuilder.setAutoCancel(true);
            notificationManager.notify(
                    NOTIFICATION_UPGRADE,
                    notificationBuilder.build());
            return;
        }
        // 显示带滚动条的通知
        NotificationCompat.Builder notificationBuilder = getBuilder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle(context
                .getString(R.string.upgrade_downloading_title));
        notificationBuilder.setContentText(context.getString(R.string.upgrade_downloading));
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Maximum 100 with the current percent; a total of -1 makes the bar indeterminate, as on
        // the first call with 0 and -1.
        notificationBuilder.setProgress(100, percent, (totalSize == -1 ? true : false));
        notificationManager.notify(NOTIFICATION_UPGRADE,
                notificationBuilder.build());
    }
}
