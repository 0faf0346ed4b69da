/*
 * Opens a local file in another app through a FileProvider content URI and a chooser, and sends
 * APK files to the system installer. On Android 8.0 and above, if the app may not install
 * packages, openFile hands off to requestInstallPermission. That method saves the APK path and an
 * installApk flag in the default shared preferences, then opens the unknown-sources settings
 * screen. resumePendingInstall runs after the user returns from settings: it reads both keys,
 * clears them and calls openFile again with the saved path.
 */
package app.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;

import app.common.dialog.ToastUtils;
import app.common.util.FileLauncher;
import app.file.ui.FileUtils2;

import java.io.File;
import java.util.List;

/**
 * 文件打开器，用于打开文件，如果是apk文件，则会打开系统安装器进行安装
 **/
public class FileOpener{

    /**
     * Clears both keys written by requestInstallPermission, so a later resumePendingInstall finds
     * nothing to install.
     */
    public static void resetPendingInstall(final Context context){
        // 清除标记
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("installApk", false)
                .apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("apkPath", "")
                .apply();
    }

    public static void openFile(final Context context, final String strPath) {
        // A null context, an empty path or a missing file ends the call silently, with no toast.
        if (context == null || TextUtils.isEmpty(strPath) || !new File(strPath).exists()) {
            return;
        }

        File file = new File(strPath);
        if (!file.exists()) {
            ToastUtils.showErrorRes(context, R.string.local_file_not_exist);
            return;
        }

        Intent intent = new Intent();
        // NEW_TASK lets the view intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtils2.getMimeType(strPath);

        // A bare type is widened to a full MIME type, for example "pdf" becomes "application/pdf";
        // a null type is left as it is.
        if(type != null && !type.contains("/")) {
            type = "application/" + type;
        }

        // HTML, and any type found in FileUtils2.textExtensions, is sent as text/plain.
        if(type != null && (type.equals("text/html") || FileUtils2.isExtensionInList(FileUtils2.textExtensions, type))) {
            type = "text/plain";
        }

        // 调平台进行文件打开
        Uri uri = FileProvider.getUriForFile(context, "com.qihoo.cloudisk.provider", file);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 把访问此URI上的内容的权限授予能打开它的应用
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // On 6.0 and above the grant is repeated with the persistable flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }

        if (strPath.endsWith(".apk")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // 7.0以下直接使用file://路径安装
                intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0及以上需要安装未知应用的权限
                boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                // Without install permission the chooser is skipped, and the install continues
                // only if resumePendingInstall runs after settings.
                if (!haveInstallPermission) {
                    requestInstallPermission(context, strPath);
                    return;
                }
            }
        }

        // 有可打开的应用时弹出选择器，否则提示不支持
        try {
            // Activities are resolved again against the final data and type, because the APK
            // branch may have changed them.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resInfo != null && !resInfo.isEmpty()) {
                FileLauncher.openWithChooser(context, intent, "请选择要使用的应用");
            } else {
                ToastUtils.showSuccessRes(context, R.string.system_not_support_open_file);
            }
        } catch (ActivityNotFoundException e) {
            // A failed launch is only logged; the user sees no message.
            e.printStackTrace();
        }

    }

    /**
     * 引导用户去安装开关里允许安装
     * @param context
     * @param apkPath
     */
    public static void requestInstallPermission(final Context context, final String apkPath){
        // 记个小本本，从设置回来之后自动安装
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:com.qihoo.cloudisk"));

        // Only an Activity context saves the pending install and opens settings; with any other
        // context this call does nothing.
        if (context instanceof Activity) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("installApk", true)
                    .apply();

            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("apkPath", apkPath)
                    .apply();

            ((Activity) context).startActivity(intent);
        }
    }

    /**
     * 从设置返回后，恢复等待中的安装
     * @param context
     */
    public static void resumePendingInstall(final Context context){
        // canRequestPackageInstalls exists only from 8.0, so older versions just drop any pending
        // install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 清除标记，并返回
            FileOpener.resetPendingInstall(context);
            return;
        }

        // 判断应用是否拥有安装权限
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            // 清除标记
            FileOpener.resetPendingInstall(context);
            // Returning from settings without the permission discards the saved path, so the user
            // must open the APK again.
            return;
        }

        // 读取从设置返回前记录的安装请求
        boolean isPendingInstall = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("installApk", false);

        String apkPath = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("apkPath", "");


        // A missing flag or an empty path means no install was waiting. Otherwise the keys are
        // cleared before openFile, so a failed or cancelled install is not retried on the next
        // resume.
        if (!isPendingInstall || TextUtils.isEmpty(apkPath)) {
            return;
        }

        // 走到这里说明拥有安装权限
        // 无论安装失败还是成功，这里先清理标记
        FileOpener.resetPendingInstall(context);

        // 拉起安装
        FileOpener.openFile(context, apkPath);
    }
}
