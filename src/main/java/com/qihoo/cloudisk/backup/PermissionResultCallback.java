/*
 * Receives the storage permission result for BackupSwitchListener.
 */
package com.qihoo.cloudisk.backup;

import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class PermissionResultCallback implements Function2<String[], int[], Unit> {
    private final BackupSwitchListener switchListener;
    private final CompoundButton button;

    public PermissionResultCallback(BackupSwitchListener switchListener, CompoundButton button) {
        this.switchListener = switchListener;
        this.button = button;
    }

    @Override
    public Unit invoke(String[] permissions, int[] grantResults) {

        // Only the first result is checked, and an empty array does nothing. On denial setChecked
        // is used rather than a NoEvent setter, so the switch's change listener can run and turn
        // the stored setting back off.
        if(grantResults.length == 0) {
            return null;
        }

        if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BackupSwitchListener.onPermissionGranted(this.switchListener);
        } else {
            this.button.setChecked(false);
        }

        return null;
    }
}
