/*
 * Handles the main backup switch. It flips the stored enabled flag and applies it. When backup is
 * turned on, it checks for storage permission before showing the settings group. Permission
 * results come back through PermissionResultCallback, which calls onPermissionGranted.
 */
package com.qihoo.cloudisk.backup;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import app.permission.PermissionHelper;
import app.report.DeviceReporter;

public class BackupSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final BackupSettingsActivity activity;

    public BackupSwitchListener(BackupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is ignored. The new state is the inverse of the stored flag, and the switch is
        // set without firing this listener again. startOrStopBackup runs before any permission
        // request has been answered.
        boolean status = this.activity.settings.isBackupEnabled();
        boolean checked = !status;
        this.activity.backupSwitch.setCheckedNoEvent(checked);
        this.activity.settings.setBackupEnabled(checked);
        this.activity.startOrStopBackup();
        if(checked) {
            if(ContextCompat.checkSelfPermission(buttonView.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                (new PermissionHelper()).checkAndRequest(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, "需要开启存储访问权限", new PermissionResultCallback(this, buttonView));
            } else {
                this.enableBackup();
            }
        } else {
            // Turning backup off also unchecks and locks the video switch.
            this.activity.itemGroup.setVisibility(View.GONE);
            this.activity.includeVideoSwitch.setCheckedNoEvent(false);
            this.activity.includeVideoSwitch.setEnabled(false);
        }

    }

    public static void onPermissionGranted(BackupSwitchListener listener) {
        listener.enableBackup();
    }

    /**
     * Resyncs every switch from the settings and applies the backup state again. It then shows the
     * settings group and status row, re-enables the video switch with its stored value and reports
     * the device model.
     */
    public final void enableBackup() {
        this.activity.updateSettingsViews();
        this.activity.startOrStopBackup();
        this.activity.itemGroup.setVisibility(View.VISIBLE);
        this.activity.backupStatusView.setVisibility(View.VISIBLE);
        this.activity.includeVideoSwitch.setCheckedNoEvent(this.activity.settings.isVideoBackupEnabled());
        this.activity.includeVideoSwitch.setEnabled(true);
        DeviceReporter.INSTANCE.reportDeviceModel();
    }
}
