/*
 * Opens a local file in another app through a chooser, and resumes an APK install after the user
 * grants install permission. openFile works out a MIME type and shares the file through a
 * FileProvider content URI, granting access to every app that can handle it. On Android O and
 * later, an APK opened without install permission makes requestInstallPermission save a flag and
 * the path in default SharedPreferences, then open the system settings screen. installPendingApk
 * reads that state back, clears it, and calls openFile again once permission exists.
 */
package com.qihoo.cloudisk.function.set.check_update;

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
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;
import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.utils.FileOpenUtils;

import java.io.File;
import java.util.List;

/**
 * 文件打开辅助类
 */
public class FileOpenHelper {

    /**
     * 打开文件
     * @param context Context
     * @param path String 文件路径
     */
    public static void openFile(Context context, String path) {

        // A null context, an empty path or a missing file makes the method return silently,
        // without any toast.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!new File(path).exists()) {
            return;
        }

        File file = new File(path);
        // 如果文件不存在，则提示
        if (!file.exists()) {
            ToastUtils.showSuccessResToast(context, R.string.local_file_not_exist);
            return;
        }

        // 为Intent设置Action属性
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 获取文件file的MIME类型
        String type = FileUtils2.getMimeType(path);
        //补充未知类型的mime
        if (type != null && !type.contains("/")) {
            // A bare extension gets an application prefix, so a type of "pdf" becomes
            // "application/pdf".
            type = "application/" + type;
        }

        //text/html 和文本类的mime转为text/plain类型
        if (type != null && (type.equals("text/html")
                || FileUtils2.containsExtension(FileUtils2.TEXT_EXTENSIONS, type))) {
            type = "text/plain";
        }
        // The file is exposed through the provider's content URI instead of a raw file path.
        Uri data = FileProvider.getUriForFile(context, "com.qihoo.cloudisk.provider", file);
        intent.setDataAndType(data, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        List<ResolveInfo> resInfoList=context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read and write access is granted to each package that resolves the intent, and on M and
        // later the persistable grant is added too.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, data, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //安卓6.0 要给FLAG_GRANT_PERSISTABLE_URI_PERMISSION权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.grantUriPermission(packageName, data, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
        }
        // 判断是不是APK，如果是打开APK程序安装界面
        if (path.endsWith(".apk")) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                        "application/vnd.android.package-archive");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without install permission, the method hands off to the settings screen and
                    // stops. installPendingApk retries later.
                    if (!context.getPackageManager().canRequestPackageInstalls()) {
                        // 未允许安装未知来源应用 跳转到设置界面
                        requestInstallPermission(context, path);
                        return;
                    }
                }
            }
        }

        try {
            // Here the lookup uses flags 0, unlike the MATCH_DEFAULT_ONLY lookup used for the
            // grants. An empty result gives a warning toast instead of an empty chooser.
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            //如果无法找到打开文件的程序，给用户提示
            if (infos == null || infos.isEmpty()) {
                ToastUtils.showWarningResToast(context, R.string.system_not_support_open_file);
            } else {
                FileOpenUtils.startChooser(context, intent, "请选择要使用的应用");
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void requestInstallPermission(Context context, String apkPath){
        Uri selfPackageUri = Uri.parse("package:com.qihoo.cloudisk");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
        // State is saved and settings opened only for an Activity context. Otherwise nothing
        // happens.
        if (context instanceof Activity) {
            // 保存标记和 APK 文件路径到 SharedPreferences
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("installApk", true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("apkPath", apkPath).apply();
            ((Activity)context).startActivity(intent);
        }
    }

    public static void installPendingApk(Context context) {
        // Below O, or while permission is still missing, any pending state is dropped, so a stale
        // request is not retried later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            clearPendingInstall(context);
            return;
        }
        if (!context.getPackageManager().canRequestPackageInstalls()){
            clearPendingInstall(context);
            return;
        }

        // 从 SharedPreferences 中读取标记和 APK 文件路径
        boolean installApk = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("installApk", false);
        String apkPath = PreferenceManager.getDefaultSharedPreferences(context).getString("apkPath", "");
        // The flag is cleared before openFile runs, so a repeat call does not reinstall the same
        // APK.
        if (installApk && !TextUtils.isEmpty(apkPath)){
            // 清除标记
            clearPendingInstall(context);

            // 安装 APK
            openFile(context, apkPath);
        }
    }

    private static void clearPendingInstall(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("installApk", false).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("apkPath", "").apply();
    }
}
