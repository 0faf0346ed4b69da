/*
 * Hands text, files, mail and SMS content to other apps through Android intents, and copies text
 * to the clipboard. File shares turn the file into a content URI from the app's FileProvider,
 * under the authority package name plus ".provider", and take the MIME type from getMimeType
 * before opening a chooser. Both chooser shares first check that some activity accepts the intent
 * and otherwise show a not-supported toast. The Default variants only supply the localized chooser
 * title, and every method is static with no shared state.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;

import app.common.dialog.ToastUtils;

import java.io.File;

public class IntentShare {

	public static void copyToClipboard(Context context, String copyStr) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("SHARE_EXTRA", copyStr);
		cm.setPrimaryClip(clipData);
	}

	public static String getMimeType(String filePath) {
		String suffix = "";
		try {
			// Takes everything after the last dot, e.g. "/sdcard/photo.png" gives "png". A path
			// with no dot yields the whole path, since lastIndexOf returns -1 and substring then
			// starts at 0.
			suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The lookup may return null for an unknown extension, and shareFileWithChooser passes
		// that result straight to setType.
		return mimeTypeMap.getMimeTypeFromExtension(suffix);
	}

	/**
	 * 使用默认标题分享文件
	 */
	public static void shareFileWithChooserDefault(final Context context, final File file) {
		shareFileWithChooser(context, file, context.getString(R.string.please_choose));
	}

	/**
	 * 分享文件，并命名
	 * @param context 上下文对象
	 * @param file    文件对象
	 * @param title   标题
	 */
	public static void shareFileWithChooser(Context context, File file, String title) {
		// This throws IllegalArgumentException, uncaught here, if the file lies outside the paths
		// the provider exposes. The authority must match the one declared for the app's
		// FileProvider.
		Uri uri = FileProvider.getUriForFile(context,
			context.getApplicationContext().getPackageName() + ".provider", file);
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(getMimeType(file.getAbsolutePath()));
		// 授予接收方读取该 Uri 的权限
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// Checking for a handler first avoids an ActivityNotFoundException when no app accepts
		// this type.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(Intent.createChooser(intent, title));
		} else {
			ToastUtils.showSuccessRes(context, R.string.system_not_support);
		}
	}

	public static void shareTextWithChooserDefault(Context context, String text) {
		shareTextWithChooser(context, text, context.getString(R.string.please_choose));
	}

	public static void shareTextWithChooser(Context context, String text, String title) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");

		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(Intent.createChooser(intent, title));
		} else {
			ToastUtils.showSuccessRes(context, R.string.system_not_support);
		}
	}

	/**
	 * Opens a mail app's compose screen, through the chooser, with the subject and text filled in.
	 */
	public static void sendEmail(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * 打开短信
	 */
	public static void sendSms(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", body);
		intent.setType("vnd.android-dir/mms-sms");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showSuccessRes(context, R.string.system_not_support_sms);
		}
	}

}
