/*
 * Shared base for the account activities. It supplies the page navigator and the title, provider,
 * info and task classes that AppViewActivity uses, stores the launch extras and requests portrait
 * orientation where permitted. Subclasses can read extras only after calling super.onCreate.
 */
package com.qihoo360.accounts.ui.a;

import sdk.account.core.ui.base.util.KeyboardUtils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import app.account.sdk.ui.InfoDialogBuilder;
import app.account.sdk.ui.ProviderPage;
import app.account.sdk.ui.TaskPage;
import app.account.sdk.ui.TitleActionView;
import com.qihoo360.accounts.ui.base.ActivityPageNavigator;
import com.qihoo360.accounts.ui.base.PageNavigator;
import lib.accounts.ui.base.core.view.DialogBuilderActions;
import lib.accounts.ui.base.core.view.DialogViewActions;
import lib.accounts.ui.base.core.view.TitleViewActions;
import account.ui.helper.LoginUiHelper;

public abstract class BaseAddAccountActivity extends AppViewActivity {

    @Override
    public PageNavigator createPageManager() {
        return new ActivityPageNavigator(this);
    }

    @Override
    public Class<? extends TitleViewActions> getActionClass() {
        return TitleActionView.class;
    }

    @Override
    public Class<? extends DialogViewActions> getProviderClass() {
        return ProviderPage.class;
    }

    @Override
    public Class<? extends DialogBuilderActions> getInfoClass() {
        return InfoDialogBuilder.class;
    }

    @Override
    public Class<? extends DialogBuilderActions> getTaskClass() {
        return TaskPage.class;
    }

    /**
     * Extras from the launch intent, or null when it carries none; filled in during onCreate.
     */
    public Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        extras = intent.getExtras();
        if (extras != null) {
            // The custom request parameters Bundle from the extras is handed to LoginUiHelper
            // before any page runs.
            LoginUiHelper.installParamsInterceptor(extras.getBundle("qihoo_account_custome_request_params"));
        }
        try {
            // For example, Android 8.0 with a target of 26 still gets portrait because 26 < 27,
            // while Android 8.1 with a target of 28 does not.
            int targetVersion = getApplicationInfo().targetSdkVersion;
            int version = Build.VERSION.SDK_INT;
            // Portrait is not forced on Android 8.0/8.1 when targeting 27 or higher
            if (version != Build.VERSION_CODES.O && version != Build.VERSION_CODES.O_MR1 || targetVersion < Build.VERSION_CODES.O_MR1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            // Any failure here is only logged, and the activity keeps its default orientation.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard on every resume, including a return from another activity.
        KeyboardUtils.hide(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
