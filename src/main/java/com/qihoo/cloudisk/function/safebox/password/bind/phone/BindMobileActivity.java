/*
 * Sets no layout of its own and only relays a result. onCreate launches the ActivityLauncher
 * screen with request code 100, passing the current user name and phone. onActivityResult turns
 * that screen's outcome into this activity's result for the caller, which started it for a result
 * from an Activity or a Fragment.
 */
package com.qihoo.cloudisk.function.safebox.password.bind.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import shared.account.ui.launcher.ActivityLauncher;
import app.cloud.client.feature.account.AccountManager;

/**
 * 保险箱绑定手机号的入口
 */

public class BindMobileActivity extends Activity {

    public static void startFromActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BindMobileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Fragment overload routes the result to the fragment's onActivityResult instead of its
     * host activity's.
     */
    public static void startFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), BindMobileActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled. Result code 1 becomes RESULT_OK and anything else
        // becomes RESULT_CANCELED, and the activity finishes in both cases.
        if (requestCode ==  100) {
            if (resultCode == 1) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher.startForResult(this, null, null, 100,
                AccountManager.getInstance().getUserName(),
                AccountManager.getInstance().getPhone());
    }

}
