/*
 * Positive button of the company-switch dialog: it asks CompanySwitcher to switch the activity to
 * the company whose id is the map's "eid" value. The GalteRixCallback it passes holds this
 * listener and the dialog, so the callback can reach the map and the activity.
 */
package com.qihoo.cloudisk.function.thirdshare.frombrowser;

import android.content.DialogInterface;

import galterix.CompanySwitcher;

import java.util.HashMap;

public class ConfirmSwitchListener implements DialogInterface.OnClickListener {
    public final ChangeLoginInfoActivity activity;
    public final HashMap map;

    public ConfirmSwitchListener(ChangeLoginInfoActivity changeLoginInfoActivity, HashMap map) {
        this.activity = changeLoginInfoActivity;
        this.map = map;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CompanySwitcher.switchCompanyWithCallback(activity,
                (String) (map.get("eid")), false, new GalteRixCallback(this, dialog));
    }
}
