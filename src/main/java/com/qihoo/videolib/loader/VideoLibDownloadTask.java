/*
 * Fetches the native player library zip that matches the device CPU, in two steps. onStartDownload
 * asks PlayerDownloadRequest for a download URL; OnRecivedData then either adds that URL and
 * starts the transfer or marks the task failed.
 */
package com.qihoo.videolib.loader;

import android.content.Context;

import com.qihoo.download.BaseDownloadTask;
import com.qihoo.download.api.PlayerDownloadRequest;
import com.qihoo.qplayer.utils.LibUtils;
import com.qihoo.xstmcrack.request.CallbackTask;

class VideoLibDownloadTask extends BaseDownloadTask implements CallbackTask.ResultListener {
	private String zipPath;
	private Context context;
	private String abiName;
	private String libVersion;

	public VideoLibDownloadTask(Context context) {
		// set save path
		LibUtils.CpuInfo cpuInfo = LibUtils.getCpuInfo();
		String zipName;
		String arch;
		this.context = context;
		// ARMv7 with NEON picks the neon build, ARMv7 without NEON picks the plain v7 build, and
		// any other CPU falls back to armeabi (arm-v6).
		if (cpuInfo.hasArmV7) {
			if (cpuInfo.hasNeon) {
				arch = "arm-v7-neon";
				zipName = "armeabi-v7a-neon.zip";
			} else {
				arch = "arm-v7";
				zipName = "armeabi-v7a.zip";
			}
		} else {
			arch = "arm-v6";
			zipName = "armeabi.zip";
		}

		this.abiName = arch;
		// The zip goes into the app's private files directory; buildSavePathBase returns this
		// path.
		this.zipPath = context.getFilesDir().getPath() + "/" + zipName;

		// The same version string VideoLibManager uses to check for and unpack the library.
		libVersion = "4.6.3";
	}

	@Override
	protected void onStartDownload() {
		PlayerDownloadRequest.Params params = new PlayerDownloadRequest.Params();
		params.soVer = libVersion;
		params.soType = abiName;

		PlayerDownloadRequest req = new PlayerDownloadRequest(context);
		req.setListener(this);
		req.executeCompat(params);
	}

	@Override
	protected String buildSavePathBase() {
		return zipPath;
	}

	@Override
	public void OnRecivedData(CallbackTask task, Object reslt) {
		// Anything but a non-null String is a failure; status 50 is the value the manager's
		// listener treats as failed.
		if (null == reslt || !(reslt instanceof String)) {
			// failed
			status = 50;
			notifyError();
			return;
		}
		
		addUrl((String) reslt);
		startDownload();
	}
}
