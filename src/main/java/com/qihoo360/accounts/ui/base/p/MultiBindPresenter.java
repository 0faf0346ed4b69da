/*
 * Shows a prompt taken from the bundle and, when the user continues with the protocol box checked,
 * returns the bundled mobile to the previous page.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.strings.AccountStrings;
import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.NavigationActions;

public class MultiBindPresenter extends BasePresenter<NavigationActions> {

    /**
     * Bundle keys that onCreate reads the prompt and mobile from.
     */
    public static String tipsKey = "key.multibind.tips";
    public static String mobileKey = "key.multibind.mobile";
    public String tips;
    public String mobile;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tips = bundle.getString(tipsKey);
        view.setPromptText(formatTips(tips));
        mobile = bundle.getString(mobileKey);
    }

    /**
     * Turns each "$$" into a line break, so "one$$two" shows as two lines, and also stores the
     * result in tips. Null or empty input returns "" and leaves tips unchanged.
     */
    public final String formatTips(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        tips = src.replace("$$", "\n");
        return tips;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The continue button is wired on every resume.
        view.setContinueCallback(new Action10() {
            @Override
            public void call() {
                // Unchecked only shows a message and stays. Checked returns RESULT_OK with the
                // mobile under "data".
                if (view.isProtocolChecked()) {
                    Intent data = new Intent();
                    data.putExtra("data", mobile);
                    activity.popPageWithResult(Activity.RESULT_OK, data);
                } else {
                    ErrorDialogManager.getInstance().show(
                            activity,
                            ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_multi_bind_protocol_toast));
                }
            }
        });
    }

}
