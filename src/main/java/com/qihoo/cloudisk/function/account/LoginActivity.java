/*
 * Entry screen offering login and registration. Each button ignores fast repeat taps, runs app
 * initialization and opens the account SDK's login or register flow with request code 1 or 2. A
 * returned account goes to the login service under a loading dialog. On success, or when onResume
 * finds the account already privileged, enterMainIfLoggedIn syncs the session, registers
 * upload-sync listeners for the user, opens MainActivity and marks the privacy terms agreed, and
 * the screen finishes.
 */
package com.qihoo.cloudisk.function.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo360.accounts.QihooAccount;

import app.account.api.entry.AccountEntry;
import app.account.api.entry.options.builder.LoginOptionsBuilder;
import app.cloud.client.feature.account.AccountManager;
import app.ads.AdEvent;
import app.ads.AdRouter;
import account.net.ResultCallback;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;
import cloud.galrotro.sync.UploadedSyncCache;
import cloud.galrotro.sync.model.CloudAccount;
import app.common.dialog.ToastUtils;
import app.fragment.SessionSyncHelper;
import app.common.util.AppInitializer;
import app.common.util.ClickUtils;
import app.common.util.PrivacyProtocolHelper;
import app.ui.dialog.CurrentDialog;

public class LoginActivity extends BaseActivity {
    /**
     * The from_logout extra makes onCreate skip the privacy-protocol check and its immediate
     * initialization.
     */
    public static void startForLogout(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("from_logout", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean canLogin(LoginActivity activity) {
        // Allows the tap unless ClickUtils reports it as a fast repeat click; the activity
        // argument doesn't affect the result.
        return !ClickUtils.isFastClick();
    }

    public static boolean canRegister(LoginActivity activity) {
        return !ClickUtils.isFastClick();
    }

    /**
     * Builds the options bundle shared by the login and register flows. The flag and client-type
     * values are passed through as they stand.
     */
    public static Bundle buildLoginOptions() {
        LoginOptionsBuilder bundleBuilder = new LoginOptionsBuilder();
        bundleBuilder.setLoginFlags(255);
        bundleBuilder.setClientType("2");
        bundleBuilder.setAgreementUrls("https://terms.example/mapp/agreement", "https://portal.example/index/privateagreement");
        // The Oreo compatibility option is turned on only when the device runs API level 26
        // exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            bundleBuilder.setOreoCompat(true);
        } else {
            bundleBuilder.setOreoCompat(false);
        }
        return bundleBuilder.build();
    }

    public static void startLogin(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 match the login and register requests below. Any result other than
        // RESULT_CANCELED is treated as a login carrying an account in the "data" extra.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode != Activity.RESULT_CANCELED) {
                loginWithAccount(this, (QihooAccount) data.getParcelableExtra("data"));
            }
        } else if (requestCode == 100) {
            // For request code 100, cancelling closes this screen; any other result runs app
            // initialization.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else {
                AppInitializer.init(getApplicationContext());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_register);
        findViewById(R.id.login_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginActivity.canLogin(LoginActivity.this)) {
                    return;
                }
                // Initialization runs before the account flow starts, on every permitted tap.
                AppInitializer.init(v.getContext());
                Bundle options = LoginActivity.buildLoginOptions();
                AccountEntry.startLogin(LoginActivity.this, options, null, 1);
            }
        });
        findViewById(R.id.register_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginActivity.canRegister(LoginActivity.this)) {
                    return;
                }
                AppInitializer.init(v.getContext());
                Bundle options = LoginActivity.buildLoginOptions();
                AccountEntry.startRegister(LoginActivity.this, options, null, 2);
            }
        });
        // Translucent status is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        boolean fromLogout = false;
        if (intent != null && intent.getBooleanExtra("from_logout", false)) {
            fromLogout = true;
        }
        // Outside the logout path, AppInitializer runs here only when showProtocolIfNotAgreed
        // returns false. Otherwise initialization waits for a button tap or a later activity
        // result.
        if (!fromLogout && !PrivacyProtocolHelper.showProtocolIfNotAgreed(this)) {
            AppInitializer.init(getApplicationContext());
        }
        // The open-app event is reported on every creation, including arrivals from logout.
        AdRouter.instance.reportEvent(AdEvent.OpenApp);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // An already-privileged account skips this screen on each resume. An exception is only
            // printed, and the screen stays open.
            if (AccountManager.getInstance().isPrivileged()) {
                enterMainIfLoggedIn();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog is dismissed in both callbacks. The login request carries the account's
     * qValue, token and qid plus its username.
     */
    public void loginWithAccount(Context context, QihooAccount account) {
        CurrentDialog.showLoading(context);
        BaseLoginInfo loginInfo = new BaseLoginInfo(account.qValue, account.token, account.qid);
        loginInfo.setUcName(account.getUsername());
        app.account.AccountManager.getInstance().getLoginService().login(loginInfo, new ResultCallback<WeltatroUser>() {
            @Override
            public void onSuccess(WeltatroUser result) {
                CurrentDialog.dismissCurrent();
                LoginActivity.this.enterMainIfLoggedIn();
                LoginActivity.this.finish();
            }

            @Override
            public void onError(int i, String msg) {
                CurrentDialog.dismissCurrent();
                if (msg != null) {
                    ToastUtils.showErrorText(LoginActivity.this, msg);
                }
            }
        });
    }

    public void enterMainIfLoggedIn() {
        // The session is synced before the SDK user is read. If there is no user, nothing else
        // runs and MainActivity does not open, yet callers still finish this screen.
        SessionSyncHelper.syncSession();
        SDKUser sdkUser = AccountManager.getInstance().getSdkUser();
        if (sdkUser == null) {
            return;
        }
        CloudAccount user = new CloudAccount(sdkUser.qid, sdkUser.eid);
        UploadedSyncCache.getSync(user).registerListeners();
        MainActivity.launch(this);
        // Marks the privacy terms agreed only after MainActivity has been launched for a signed-in
        // user.
        PrivacyProtocolHelper.markAgreed(getApplicationContext());
    }
}
