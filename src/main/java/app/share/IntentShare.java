package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;

import app.common.dialog.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentShare {

	public static void copyToClipboard(Context context, String copyStr) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("SHARE_EXTRA", copyStr);
		cm.setPrimaryClip(clipData);
	}

	/**
	 * The suffix is the text after the last dot, so "/a/b.tar.gz" gives "gz"; with no dot the
	 * whole path is looked up. Returns null for unknown types; a null path is caught and logged.
	 */
	public static String getMimeType(String filePath) {
		String suffix = "";
		try {
			suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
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
		Uri uri = FileProvider.getUriForFile(context,
			context.getApplicationContext().getPackageName() + ".provider", file);
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(getMimeType(file.getAbsolutePath()));
		// 授予接收方读取该 Uri 的权限
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// Launches only when some activity accepts the intent, so startActivity is not reached
		// without a handler; otherwise the not-supported toast shows.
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

	public static void sendEmail(Context context) {
		Intent intenrt = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
		PackageManager pm = context.getPackageManager();
		// Only apps answering mailto: are offered; with none, the email-not-installed toast shows.
		List<ResolveInfo> resolveinfos = pm.queryIntentActivities(intenrt, 0);
		if (resolveinfos.size() > 0) {
			// The first handler becomes the chooser's main intent and the rest are added as
			// initial intents; each opens that app's launch entry, not a compose screen.
			String pachageName = resolveinfos.get(0).activityInfo.packageName;

			// create the custom intent list
			List<LabeledIntent> intentList = new ArrayList<>();
			// Starts at 1 because index 0 is already the chooser's main intent.
			for (int i = 1; i < resolveinfos.size(); i++) {
				ResolveInfo resolve = resolveinfos.get(i);
				String packagename = resolve.activityInfo.packageName;
				Intent thisIntent = pm.getLaunchIntentForPackage(packagename);
				intentList.add(new LabeledIntent(thisIntent, packagename, resolve.loadLabel(pm), resolve.icon));
			}

			Intent openInChoosr = Intent.createChooser(pm.getLaunchIntentForPackage(pachageName), "");
			// add remaining intent
			openInChoosr.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
			context.startActivity(openInChoosr);
		}
		else {
			ToastUtils.showSuccessText(context, context.getString(R.string.email_not_install));
		}
	}

	/**
	 * 打开短信
	 */
	public static void sendSms(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", body);
		intent.setType("vnd.android-dir/mms-sms");
		// There is no handler check here; a failed start is caught and shown as the
		// SMS-not-supported toast.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showSuccessRes(context, R.string.system_not_support_sms);
		}
	}

}
