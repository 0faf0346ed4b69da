/*
 * Checks the server for a newer build and prompts the user to install it. checkForUpdate requests
 * an UpdateInfo through UpdateApi and passes the result or the error to the listener. checkUpdate,
 * given such a result, compares it with the installed package and then shows the dialog, samples a
 * rollout rate in maybeUpdate, or shows a toast. Manual checks (mode 0) always report their
 * outcome and skip throttling. Automatic checks show a version already shown only after a day has
 * passed, using the version and time that saveCheckTime keeps in the session settings.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.backup.common.AppMetaReader;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.common.dialog.AppUtils;
import app.common.dialog.ToastUtils;
import app.update.api.UpdateApi;
import app.update.api.UpdateInfo;
import app.ui.dialog.DialogUtils;

import java.util.Random;

public class UpdateChecker {
	public Context context;
	public Dialog progressDialog;
	public Dialog updateDialog;
	public UpdateListener listener;
	public UpdateManager downloader;
	public int checkMode;
	public boolean manualCheck = false; // false为自动检测,true为手动检测

	public UpdateChecker(Context context, int mode) {
		this.context = context;
		checkMode = mode;
		// Mode 0 is the manual check; any other mode is automatic and stays silent when nothing is
		// found or the check fails.
		manualCheck = (checkMode == 0);
	}

	public static boolean isNetworkAvailable(Context context,
			UpdateInfo updateInfo) {
		if (NetworkMonitor.isNetworkAvailable(context)) {
			return true;
		} else {
			return false;
		}

	}

	/** 回到主界面 **/
	public final void returnToMainPage() {
		BaseActivity.sendCloseAllBroadcast(context);
	}

	/** 销毁进度框 **/
	public void dismissUpdateDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 比较版本，有可用的新版本时提示升级
	 * 
	 * @param v 服务端返回的版本信息，为null表示检测失败
	 * */
	public void checkUpdate(Context context, UpdateInfo v) {
		try {
			if (v == null) {
				if (manualCheck) {
					ToastUtils.showErrorRes(context,
							R.string.upgrade_no_network);
				}
			} else {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						context.getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				int versionCode = packageInfo.versionCode;

				if (TextUtils.isEmpty(v.getVersionName())) {
					v.setVersionName("");
				}
				if (TextUtils.isEmpty(v.getMd5())) {
					v.setMd5("");
				}
				String currVersion = AppMetaReader.getVersionName(context);

				// All three must hold: a higher server version code, a non-empty version name, and
				// a name newer by segment, e.g. "2.10.0" over "2.9.3" because 10 > 9. An
				// unparsable name makes compareVersions return -1, so no update is offered.
				if ((v.getVersionCode() > versionCode)
						&& !TextUtils.isEmpty(v.getVersionName())
						&& VersionComparator.isNewerVersion(v.getVersionName(),
								currVersion)) {
					// 手动检测或强制更新时直接提示
					if (manualCheck || v.getForceUpdate() > 0) {
						this.showUpdateDialog(v);
					} else {
						GlobalManager.getInstance();
						long curTime = System.currentTimeMillis();
						int oldVersionCode = GlobalManager.getSession()
								.settings.getLastUpdateShowVersion();
						// A stored version of 0 means no prompt was ever recorded, so sampling
						// runs at once.
						if (oldVersionCode != 0) {
							if (v.getVersionCode() == oldVersionCode) {
								// 同一版本，每天检查一次
								long lastCheckTime = GlobalManager
										.getSession().settings
										.getLastUpdateShowTime();
								// 24 * 3600000 is 86400000 ms, one day since the last recorded
								// prompt or sample.
								if ((curTime - lastCheckTime) > 24 * 3600000) {
									this.maybeUpdate(v);
								}
							} else {
								// 不同版本
								this.maybeUpdate(v);
							}
						} else {
							// 初始化安装版本
							this.maybeUpdate(v);
						}
					}
				} else if (manualCheck) {
					ToastUtils.showWarningText(context,
							context.getString(R.string.upgrade_no_update_found));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void checkForUpdate() {

		if (manualCheck) {
			showCheckingDialog();
		}
		UpdateApi.getInstance().checkUpdate(checkMode,
				new ResultCallback<UpdateInfo>() {

					@Override
					public boolean onFailure(int errno, String msg) {
						// Returning true reports that the listener handled the error.
						if (null != listener) {
							listener.onError(errno, msg);
							return true;
						}
						return false;
					}

					@Override
					public void onSuccess(UpdateInfo info) {
						if (null != listener) {
							listener.onUpdateFound(info, checkMode);
						}
					}
				});
	}

	/** 是否正在下载 **/
	public boolean isDownloading() {
		return downloader != null && downloader.isDownloading();
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void maybeUpdate(UpdateInfo info) {
		// 1-100的随机数
		int random = new Random().nextInt(100) + 1;
		Log.d("UpdateUtil", "random: " + random);
		int rate = 0;
		try {
			rate = Integer.parseInt(info.getRate());
		} catch (NumberFormatException e) {
			Log.w("UpdateUtil", "invalid rate: " + info.getRate());
		}
		// For example, a rate of "30" shows the dialog when the draw is 1 to 30, about 30% of the
		// time. A null or non-numeric rate becomes 0 and never shows it.
		if ((rate > 0) && (rate >= 100 || rate >= random)) {
			this.showUpdateDialog(info);
		} else {
			// A sample that loses is still recorded, so the same version waits another day before
			// it is drawn again.
			saveCheckTime(info);
		}
	}

	public void showCheckingDialog() {
		progressDialog = DialogUtils.createProgressDialogById(context,
				R.string.upgrade_checking);
		progressDialog.show();
	}

	/** 显示升级提示框 **/
	public void showUpdateDialog(final UpdateInfo info) {

		// The show is recorded before the dialog appears, so the daily throttle counts it whether
		// or not the user accepts.
		saveCheckTime(info);

		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}

		String description = "检测到更新版本 " + info.getVersionName();
		View view = View.inflate(context, R.layout.update_info_dlg, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView detail = (TextView) view.findViewById(R.id.detail);
		title.setText(description);
		detail.setText(info.getDescription());
		updateDialog = DialogUtils.createUpgradeDialog(context, view,
				context.getString(R.string.upgrade_check_title));
		Button right = (Button) updateDialog.findViewById(R.id.btn_1);
		right.setText(context.getString(R.string.upgrade_right_now));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Kept in downloader so that isDownloading can report on the download this starts.
				downloader = new UpdateManager(context);
				downloader.startUpgrade(info);
				updateDialog.dismiss();
			}
		});
		Button left = (Button) updateDialog.findViewById(R.id.btn_2);
		left.setText(context.getString(R.string.upgrade_later));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateDialog.dismiss();
			}
		});
		// A forced update hides the later button, leaving install as the only choice.
		if (info.getForceUpdate() > 0) {
			AppUtils.setViewsVisibility(View.GONE, left);
		} else {
			AppUtils.setViewsVisibility(View.VISIBLE, left);
		}
		updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling a forced update sends the close-all broadcast instead of letting the
				// user carry on.
				if (info.getForceUpdate() > 0) {
					returnToMainPage();
				}
			}
		});
		updateDialog.show();
	}

	public final void saveCheckTime(UpdateInfo info) {
		long curTime = System.currentTimeMillis();
		// 保存下检查升级的时间与版本号
		GlobalManager.getInstance();
		// These two values are read back by checkUpdate to throttle automatic prompts.
		GlobalManager.getSession().settings
				.setLastUpdateShowVersion(info.getVersionCode());
		GlobalManager.getSession().settings
				.setLastUpdateShowTime(curTime);
	}

	public interface UpdateListener {
		public void onUpdateFound(UpdateInfo info, int checkMode);

		public void onError(int errno, String error);
	}
}
