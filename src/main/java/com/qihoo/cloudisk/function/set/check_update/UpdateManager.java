/*
 * Checks a remote endpoint for a newer build and decides whether to offer an upgrade dialog. A
 * caller builds it with a mode, sets an UpdateCallback and calls checkUpdate, and the network
 * outcome reaches the caller only through that callback. showUpdateResult is a separate public
 * step that compares a given model with the installed build. For automatic checks it throttles by
 * the last offered version and time kept in shared prefs and by a rollout percentage before
 * showUpdateDialog runs. Forced updates hide the cancel button and close all activities if the
 * dialog is cancelled.
 */
package com.qihoo.cloudisk.function.set.check_update;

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
import com.qihoo.cloudisk.function.set.check_update.network.UpdateApiClient;
import com.qihoo.cloudisk.function.set.check_update.network.UpdateInfoModel;
import app.backup.SdkConfig;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.util.CommonUtils;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;

import java.util.Random;

public class UpdateManager {
    private Context context;
    private Dialog updateDialog;
    private Dialog loadingDialog;
    /**
     * Created only when the user taps the upgrade button, so isDownloading reports false until
     * then.
     */
    private UpgradeManager downloader;
    private UpdateCallback callback;
    /**
     * Decides whether the loading dialog and the no-update or no-network toasts appear, and lets
     * the offer skip the daily and rate limits.
     */
    private boolean manualCheck = false;
    /**
     * Forwarded to the API client and echoed back through UpdateCallback.onSuccess.
     */
    private int checkMode;

    public UpdateManager(Context context, int mode) {
        this.context = context;
        this.checkMode = mode;
        // mode 0 is a check started by the user
        this.manualCheck = checkMode == 0;
    }

    /**
     * checkUpdate does not dismiss the checking dialog itself; dismissCheckingDialog is public for
     * that.
     */
    public interface UpdateCallback {
        void onSuccess(UpdateInfoModel info, int checkUpdateMode);

        void onFailure(int statusCode, String failString);
    }

    public void setCallback(UpdateCallback cb) {
        this.callback = cb;
    }

    public void checkUpdate() {
        if (manualCheck) {
            showCheckingDialog();
        }
        UpdateApiClient.getInstance().checkUpdate(checkMode, new ResultCallback<UpdateInfoModel>() {
            @Override
            public boolean onFailure(int statusCode, String failString) {
                // Reports true only when a callback was there to receive the failure.
                if (callback != null) {
                    callback.onFailure(statusCode, failString);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(UpdateInfoModel data) {
                if (callback != null) {
                    callback.onSuccess(data, checkMode);
                }
            }

        });
    }

    public void showUpdateResult(Context context, UpdateInfoModel info) {
        try {
            // A null model is handled as a failed fetch, and only a manual check tells the user,
            // with the no-network message.
            if (info == null) {
                if (manualCheck) {
                    ToastUtils.showSuccessResToast(context, R.string.upgrade_no_network);
                }
                return;
            }

            int code;
            // If the package lookup throws NameNotFoundException, the catch below ends the method
            // with no message to the user.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            code = packageInfo.versionCode;
            // TextUtils.isEmpty is true for null or "", so these lines leave the fields non-null;
            // an empty verName then fails the test below.
            if (TextUtils.isEmpty(info.getVerName())) {
                info.setVerName("");
            }
            if (TextUtils.isEmpty(info.getMd5())) {
                info.setMd5("");
            }

            String versionName = SdkConfig.getVersionName();
            // Both tests must pass: the server code must exceed the installed code, and its name
            // must be newer by VersionComparator. Code 120 against 118 with "3.2.1" against
            // "3.2.0" qualifies, but "3.2" against "3.2.0" does not, since the shorter name
            // compares lower.
            if (info.getVerCode() > code && !TextUtils.isEmpty(info.getVerName())
                    && VersionComparator.isNewerVersion(info.getVerName(), versionName)) {
                // Manual checks and forced updates skip all throttling.
                if (manualCheck || info.getForceUpdate() > 0) {
                    showUpdateDialog(info);
                } else {
                    GlobalManager.getInstance();
                    long now = System.currentTimeMillis();
                    int lastShowVersion = GlobalManager.getSdkContext().prefs.getLastUpdateShowVersion();
                    // The same version is offered at most once a day
                    if (lastShowVersion != 0) {
                        // A stored version of 0, or one that differs from the offer, goes straight
                        // to the rate check.
                        if (info.getVerCode() == lastShowVersion) {
                            long lastShowTime = GlobalManager.getSdkContext().prefs.getLastUpdateShowTime();
                            // 24*60*60*1000 is 86,400,000 ms, which fits in an int. If the clock
                            // went back so that now is before lastShowTime, the difference is
                            // negative and nothing is shown.
                            if (now - lastShowTime > 24 * 60 * 60 * 1000) {
                                checkRateAndShow(info);
                            }
                        } else {
                            checkRateAndShow(info);
                        }
                    } else {
                        checkRateAndShow(info);
                    }
                }
            } else {
                if (manualCheck) {
                    ToastUtils.showErrorToast(context, context.getString(R.string.upgrade_no_update_found));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the offered code and the current time that the once-a-day rule reads back. It runs
     * both when the dialog shows and when the rate roll declines, so a declined roll also waits a
     * day.
     */
    private void recordCheck(UpdateInfoModel info) {
        long now = System.currentTimeMillis();
        GlobalManager.getInstance();
        GlobalManager.getSdkContext().prefs.setLastUpdateShowVersion(info.getVerCode());
        GlobalManager.getSdkContext().prefs.setLastUpdateShowTime(now);
    }

    public void checkRateAndShow(UpdateInfoModel info) {
        // The dialog is shown to the percentage of users given by the rate
        int random = new Random().nextInt(100) + 1;
        Log.d("UpdateUtil", "random: " + random);
        // A missing or non-numeric rate leaves 0 here, and 0 never shows the dialog.
        int rate = 0;
        try {
            rate = Integer.parseInt(info.getRate());
        } catch (NumberFormatException e) {
            Log.w("UpdateUtil", "invalid rate: " + info.getRate());
        }
        // random is 1 to 100, so rate 30 shows on rolls 1 to 30, about 30% of the time. A rate of
        // 100 or more always shows, and 0 or less never does.
        if (rate > 0 && (rate >= 100 || rate >= random)) {
            showUpdateDialog(info);
        } else {
            recordCheck(info);
        }
    }

    public void showUpdateDialog(final UpdateInfoModel info) {
        // Records the offer first, then dismisses any dialog still on screen so only one is
        // visible.
        recordCheck(info);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        String title = "检测到更新版本 " + info.getVerName();
        View content = View.inflate(context, R.layout.update_info_dlg, null);
        TextView titleView = (TextView) content.findViewById(R.id.title);
        TextView detail = (TextView) content.findViewById(R.id.detail);

        titleView.setText(title);
        detail.setText(info.getDescription());

        updateDialog = DialogFactory.createUpgradeDialog(context, content,
                context.getString(R.string.upgrade_check_title));
        Button forceBtn = (Button) updateDialog.findViewById(R.id.btn_1);
        forceBtn.setText(context.getString(R.string.upgrade_right_now));
        forceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new UpgradeManager that replaces the field, and isDownloading
                // reads from it.
                downloader = new UpgradeManager(context);
                downloader.startUpdate(info);
                updateDialog.dismiss();
            }
        });

        Button cancelBtn = (Button) updateDialog.findViewById(R.id.btn_2);
        cancelBtn.setText(context.getString(R.string.upgrade_later));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        // With a forced update the upgrade button is the only button left.
        if (info.getForceUpdate() > 0) {
            CommonUtils.setVisibilityAll(View.GONE, cancelBtn);
        } else {
            CommonUtils.setVisibilityAll(View.VISIBLE, cancelBtn);
        }
        // Cancelling a forced update, for example with the back key, closes every activity through
        // a broadcast.
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (info.getForceUpdate() > 0) {
                    returnToHost();
                }
            }

        });
        updateDialog.show();
    }

    public void showCheckingDialog() {
        // Each call overwrites the field, so dismissCheckingDialog reaches only the latest loading
        // dialog.
        loadingDialog = DialogFactory.createLoadingDialog(context, R.string.upgrade_checking);
        loadingDialog.show();
    }

    public void dismissCheckingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isDownloading() {
        return downloader != null && downloader.isDownloading();
    }

    private void returnToHost() {
        BaseActivity.sendCloseAllBroadcast(context);
    }

    public static boolean hasNetwork(Context context, UpdateInfoModel updateInfoModel) {
        // True only on Wi-Fi, as NetworkMonitor.isWifi reports it; other connections count as no
        // network here.
        if (NetworkMonitor.isWifi(context)) {
            return true;
        }
        return false;
    }

}
