/*
 * Refreshes LanguageManager whenever this receiver gets a broadcast; the intent's contents are
 * ignored.
 */
package com.qihoo360.accounts.ui.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.account.sdk.push.LanguageManager;

/**
 * Forwards language changes to LanguageManager.
 */
public class LocalLanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LanguageManager.getInstance().refresh();
        } catch (Exception e) {
            // Printed and swallowed, so an exception from the refresh does not escape onReceive.
            e.printStackTrace();
        }
    }
}
