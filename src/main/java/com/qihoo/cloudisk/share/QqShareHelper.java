/*
 * Shares web pages, local images and other files with the QQ app from one Activity. Each share
 * method first checks that the com.tencent.mobileqq package is installed; if it is missing, it
 * shows the qq_not_install warning toast. Web page and image shares go through the Tencent SDK
 * instance created in the constructor. File shares bypass the SDK and fire an explicit ACTION_SEND
 * intent that carries a FileProvider content URI.
 */
package com.qihoo.cloudisk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

public class QqShareHelper {
    private Activity activity;
    private Tencent tencent;

    public QqShareHelper(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    public void shareWebpageToQQ(String title, String url, String sum, IUiListener iUiListener) {
        if (isQqInstalled(activity)) {
            final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", url);
            params.putInt("req_type", 1);
            params.putString("summary", sum);
            tencent.shareToQQ(activity, params, iUiListener);
        } else {
            ToastUtils.showWarningToast(activity, activity.getString(R.string.qq_not_install));
        }
    }

    public void shareImageToQQ(String path) {
        shareImageToQQWithListener(path, null);
    }

    /**
     * Sends req_type 5 with the local image path, a title taken from the share string resource,
     * and an empty summary and appName. The listener may be null, which is how shareImageToQQ
     * calls it.
     */
    public void shareImageToQQWithListener(String path, IUiListener listener) {
        if (isQqInstalled(activity)) {
            Bundle params = new Bundle();
            params.putInt("req_type", 5);
            params.putString("title", activity.getString(R.string.share));
            params.putString("summary", "");
            params.putString("imageLocalUrl", path);
            params.putString("appName", "");
            tencent.shareToQQ(activity, params, listener);
        } else {
            ToastUtils.showWarningToast(activity, activity.getString(R.string.qq_not_install));
        }
    }

    public void shareFileToQQ(String path) {
        if (isQqInstalled(activity)) {
            try {
                // The authority is the package name plus .provider, so it must match a declared
                // FileProvider. A mismatch, or a path outside that provider's roots, throws and
                // ends in the catch below.
                Uri uri = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName()+".provider", new File(path));
                ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.JumpActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (null == type) {
                    type = "application/*";
                }
                intent.setType(type);
                // The component is explicit, so if that activity is absent this throws. The catch
                // then shows a warning toast instead of crashing.
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showWarningToast(activity,"分享失败");
            }
        } else {
            ToastUtils.showWarningToast(activity, activity.getString(R.string.qq_not_install));
        }
    }

    /**
     * Scans every installed package for the exact name com.tencent.mobileqq. A null list from the
     * PackageManager counts as not installed.
     */
    private static boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        final List<PackageInfo> installedInfoPkgs = pm.getInstalledPackages(0);
        if (installedInfoPkgs != null) {
            for (int i = 0; i < installedInfoPkgs.size(); i++) {
                PackageInfo pi = installedInfoPkgs.get(i);
                if (pi.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
