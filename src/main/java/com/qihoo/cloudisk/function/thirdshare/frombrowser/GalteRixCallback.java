/*
 * Receives the result of a company switch. On success it unregisters the switcher callback and
 * then dispatches the original browser request, using the listener's parsed map, its activity and
 * the activity's static raw string. On cancel it only dismisses the dialog and leaves the activity
 * open.
 */
package com.qihoo.cloudisk.function.thirdshare.frombrowser;

import android.content.DialogInterface;

import galterix.CompanySwitcher;
import d.j.c.n.share.browser.BrowserCallHelper;

public class GalteRixCallback implements CompanySwitcher.SwitchCallback {

    public final ConfirmSwitchListener confirmSwitchListener;
    public final DialogInterface dialog;

    public GalteRixCallback(ConfirmSwitchListener confirmSwitchListener, DialogInterface dialog) {
        this.confirmSwitchListener = confirmSwitchListener;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        CompanySwitcher.clearCallback();
        BrowserCallHelper.dispatchMethod(confirmSwitchListener.map, confirmSwitchListener.activity, ChangeLoginInfoActivity.getRawInfo());
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
