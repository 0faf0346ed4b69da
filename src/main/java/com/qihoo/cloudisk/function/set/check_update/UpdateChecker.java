/*
 * Runs an update check through a single UpdateManager and handles its result. The manager is
 * created lazily and reused, and check skips starting a new check while a download is in progress.
 */
package com.qihoo.cloudisk.function.set.check_update;

import android.content.Context;

import com.qihoo.cloudisk.function.set.check_update.network.UpdateInfoModel;

/**
 * 检查更新的工具类
 */
public class UpdateChecker {

    private Context context;
    private UpdateManager updater;

    private UpdateChecker(Context context) {
        this.context = context;
        updater = getOrCreateUpdater();
    }

    public static UpdateChecker create(Context context) {
        return new UpdateChecker(context);
    }

    /**
     * 检查是否需要更新
     */
    public void check() {
        updater = getOrCreateUpdater();
        if(!updater.isDownloading()) {
            updater.checkUpdate();
            // A fresh callback is attached on each check. It is not attached when a download is
            // running.
            updater.setCallback(createCallback());
        }
    }

    private UpdateManager getOrCreateUpdater() {
        if (updater == null){
            updater = new UpdateManager(context, 1);
        }
        return updater;
    }

    public UpdateManager.UpdateCallback createCallback() {
        return new UpdateManager.UpdateCallback() {
            @Override
            public void onSuccess(UpdateInfoModel updateInfo, int checkType) {
                updater.dismissCheckingDialog();
                // The checking dialog is closed first, so it goes away even when hasNetwork stops
                // the flow here.
                if(!UpdateManager.hasNetwork(context, updateInfo)){
                    return;
                }
                // Only checkType 1 leads to showing the result. Other values are ignored.
                switch (checkType) {
                    case 1:
                        updater.showUpdateResult(context, updateInfo);
                        break;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failure only closes the checking dialog; the error code and message are not
                // shown.
                updater.dismissCheckingDialog();
            }
        };

    }
}
