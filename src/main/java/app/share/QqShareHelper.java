/*
 * Shares images, web pages and files to the QQ app. Image and web page shares pack their fields
 * into a Bundle and hand it to the Tencent SDK instance made in the constructor, which reports the
 * outcome to the optional IUiListener. File shares bypass the SDK and send an explicit ACTION_SEND
 * intent to a QQ activity, carrying a FileProvider content URI. Every share first calls
 * isQqInstalled and shows a not-installed toast when it returns false.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import app.common.dialog.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 分享到QQ
 */

public class QqShareHelper {
	/**
	 * Built once per helper from the activity and the app id, and used for every SDK share made by
	 * this instance.
	 */
	public Tencent tencent;
	public Activity activity;
	
	public QqShareHelper(Activity activity) {
		this.activity = activity;
		this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	}
	
	public static boolean isQqInstalled(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Walks every installed package looking for QQ's package name. It returns false when the
		// list is null or nothing matches.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (null != pinfo) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if ("com.tencent.mobileqq".equals(pn)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 分享图片到QQ
	 *
	 * @param imageLocalUrl 图片的本地路径
	 */
	public void shareImage(String imageLocalUrl) {
		// The listener is null, so the SDK result is not reported back to the caller.
		shareImageWithListener(imageLocalUrl, null);
	}
	
	/**
	 * 分享图片到QQ
	 *
	 * @param imageLocalUrl 图片的本地路径
	 */
	public void shareImageWithListener(String imageLocalUrl, IUiListener listener) {
		if (isQqInstalled(activity)) {
			final Bundle params = new Bundle();
			params.putInt("req_type", 5);
			params.putString("title", activity.getString(R.string.share));
			params.putString("summary", "");
			params.putString("imageLocalUrl", imageLocalUrl);
			params.putString("appName", "");
			tencent.shareToQQ(activity, params, listener);
		}
		else {
			ToastUtils.showSuccessText(activity, activity.getString(R.string.qq_not_install));
		}
	}
	
	/**
	 * 分享网页
	 *
	 * @param title     标题
	 * @param targetUrl 分享网页的URL
	 * @param summary   简要描述
	 */
	public void shareWebpage(String title, String targetUrl, String summary, IUiListener listener) {
		if (isQqInstalled(activity)) {
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("targetUrl", targetUrl);
			params.putInt("req_type", 1);
			params.putString("summary", summary);
			tencent.shareToQQ(activity, params, listener);
		}
		else {
			ToastUtils.showSuccessText(activity, activity.getString(R.string.qq_not_install));
		}
	}
	
	/**
	 * 将文件作为附件分享到QQ
	 */
	public void shareFile(String fileUrl) {
		if (isQqInstalled(activity)) {
			try {
				// The authority must match the app's declared FileProvider. A file outside the
				// exposed paths throws here and ends in the failure toast.
				Uri uri = FileProvider.getUriForFile(activity,
					activity.getApplicationContext().getPackageName() + ".provider", new File(fileUrl));
				
				// The explicit component skips any chooser. If that activity is absent,
				// startActivity throws and the catch shows the failure toast.
				ComponentName comp = new ComponentName("com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity");
				
				Intent intent = new Intent();
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				
				String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				intent.setType(mimetype != null ? mimetype : "application/*");
				
				activity.startActivity(intent);
			}
			catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showSuccessText(activity, "分享失败");
			}
		}
		else {
			ToastUtils.showSuccessText(activity, activity.getString(R.string.qq_not_install));
		}
	}
}
