/*
 * Startup screen. It initializes the SDK, account and global managers, and registers a token
 * refresher and an error handler. It then chooses one path: guide pages on first run, the login
 * screen for logout or pick-login launches, or a 2-second splash delay. Meanwhile autoLogin may
 * try the saved session. The flags loggingIn, splashReady and loginRequested let whichever
 * finishes last, the delay or the login callback, call checkLoginAndProceed. That call opens the
 * main screen or LoginActivity with request 12, whose result returns through onActivityResult.
 */
package com.qihoo.cloudisk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.LoginActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import app.account2.SessionManager;
import app.fragment.BaseGuideFragment;
import app.fragment.GuideFragment;
import app.fragment.SessionSyncHelper;
import app.fragment.SplashGuideThreeFragment;
import app.fragment.SplashGuideTwoFragment;
import weltatro.account.model.WeltatroUser;
import account.net.ResponseException;
import account.net.ResultCallback;
import account.net.ServerException;
import account.net.TokenExpiredException;
import app.backup.SdkConfig;
import app.backup.SharedPrefs;
import app.manager.ErrorListener;
import app.manager.GlobalManager;
import app.backup.common.AppMetaReader;
import cloud.galrotro.sync.UploadedSyncCache;
import cloud.galrotro.sync.model.CloudAccount;
import app.common.dialog.ToastUtils;
import app.net.api.error.TaskMonitor;
import app.net.api.error.detail.ApiErrorException;
import app.cloud.client.feature.account.AccountManager;
import app.common.util.Analytics;
import app.common.util.AppInitializer;
import app.common.util.ThreadUtils2;
import com.qihoo.cloudisk.utils.log.CrashHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * APP启动界面.
 */
public class SplashActivity extends BaseActivity {

    public ViewPager viewPager;
    public View splashView, loginLoadingView, guideView;

    /**
     * True only while the auto-login request is outstanding.
     */
    public boolean loggingIn = false;
    /**
     * Set when the splash delay ends while login is still running, so the login callback knows it
     * must continue.
     */
    public boolean splashReady = false;
    /**
     * Set once checkLoginAndProceed has run, so a late login callback does not proceed a second
     * time.
     */
    public boolean loginRequested = false;
    /**
     * When true, navigateToMain returns once without opening the main screen and clears the flag.
     */
    public boolean fromCreate = false;

    public Handler handler = new Handler();
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            onSplashDelayDone();
        }
    };
    /**
     * Created with the activity's fragment manager; the guide pages use it only after
     * showGuidePages sets it on the pager.
     */
    public final SplashPagerAdapter pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager());

    private void showFirstPage() {
        pagerAdapter.getItem(0).startAnimation();
    }

    /**
     * Result code 1004 carries the extra that onActivityResult reads for request 14; the activity
     * is finished only when isCreate is false.
     */
    public static void finishWithCreateResult(Activity activity, boolean isCreate) {
        Intent intent = new Intent();
        intent.putExtra("key.is.from.create", isCreate);
        activity.setResult(1004, intent);
        if (!isCreate) {
            activity.finish();
        }
    }

    /**
     * Posts "sdkLogout" on the bus, then restarts this screen as a fresh task; checkFirstRun sends
     * the logout action to the login screen unless this is the first run.
     */
    public static void launchAfterLogout(Context context) {
        RxBus.get().post("sdkLogout", new Object());
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(ACTION_FROM_LOGOUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("add_type", 255);
        context.startActivity(intent);
    }

    public static final String ACTION_PICK_LOGIN = "com.qihoo.cloudisk.ACTION_PICK_LOGIN";
    public static final String ACTION_FROM_LOGOUT = "com.qihoo.cloudisk.ACTION_FROM_LOGOUT";

    /**
     * With the pick-login action, navigateToMain finishes this screen instead of opening the main
     * screen, so control returns to the caller after login.
     */
    public static void startPickLogin(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setAction(ACTION_PICK_LOGIN);
        intent.putExtra("add_type", 255);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set and views are bound before super.onCreate, because initApp, which runs
        // afterwards, shows and hides these views.
        setContentView(R.layout.splash_activity);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            fromCreate = getIntent().getBooleanExtra("key.is.from.create", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        loggingIn = false;
        splashReady = false;
        loginRequested = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        loginLoadingView.setVisibility(View.INVISIBLE);
        super.onCreate(savedInstanceState);
        initApp();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    public void initApp() {
        SdkConfig.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_SDK_ID");
        AccountManager.getInstance().init(this);
        final String appVer = AppMetaReader.getVersionName(this) + "-" + AppMetaReader.getVersionCode(this) + "-"
                + SdkConfig.getAppId();
        new CrashHandler().init(this, "YOUR_APP_ID", appVer, false);

        GlobalManager.init(getApplication());
        AccountManager.getInstance().init(this);
        SessionSyncHelper.syncSession();
        GlobalManager.getInstance().setTaskMonitor(loadCallback);
        GlobalManager.getInstance().setTaskMonitor(loadCallback);
        GlobalManager.getInstance().setErrorListener(errorCallback);
        GlobalManager.getInstance().setErrorListener(errorCallback);

        // checkFirstRun returns false only for the logout and pick-login launches, which go to the
        // login screen, so auto-login is skipped for them.
        if (checkFirstRun()) {
            autoLogin();
        }
        loginLoadingView.setVisibility(View.VISIBLE);

        // Saves a deep link under target_uri in the default preferences, taking the target_uri
        // extra first, else eyun360 data links; one specific launch link is not saved.
        try {
            String targetUri = getIntent().getStringExtra("target_uri");
            if (targetUri != null) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("target_uri", targetUri).apply();
            } else {
                Uri uri = getIntent().getData();
                if (uri != null && "eyun360".equals(uri.getScheme())) {
                    if ("eyun360://app.example/launch".equals(uri.toString())) {
                        return;
                    }
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                        "target_uri", uri.toString()).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not called with first_run set: shows the guide pages and posts no delay, so this method does
     * not start the splash timer. Called otherwise: a logout or pick-login action opens the login
     * screen with request 12, and any other launch posts hideRunnable after 2000 ms.
     */
    public final boolean checkFirstRun() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean firstRun = sp.getBoolean("first_run", true);
        final String APP_VER = "app_ver";
        int ver = SharedPrefs.getInt(APP_VER, 0);
        SdkConfig.getSdkFlags();
        if (firstRun) {
            showGuidePages();
            return true;
        }

        String action = "";
        try {
            action = getIntent().getAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ACTION_FROM_LOGOUT.equals(action)) {
            LoginActivity.startForLogout(this, 12);
            return false;
        } else if (ACTION_PICK_LOGIN.equals(action)) {
            LoginActivity.startLogin(this, 12);
            return false;
        }

        handler.postDelayed(hideRunnable, 2000);
        return true;
    }

    public final void showGuidePages() {
        // With three pages, a limit of 2 keeps every page alive from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.getItem(position).startAnimation();
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        splashView.setVisibility(View.GONE);
        guideView.setVisibility(View.VISIBLE);
        // The listener fires only on page changes, so page 0's animation is started by a post that
        // runs after the pager's pending work.
        viewPager.post(() -> showFirstPage());
    }

    public final void showSplashView() {
        splashView.setVisibility(View.VISIBLE);
        guideView.setVisibility(View.GONE);
    }

    /**
     * The timer case: if login is still running, the splash stays up with the loading view and the
     * login callback proceeds later. Otherwise the screen proceeds now. first_run is cleared in
     * both cases.
     */
    public void onSplashDelayDone() {
        if (loggingIn) {
            // 登录中.
            showSplashView();
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("first_run", false).apply();
        if (!loggingIn) {
            splashReady = false;
            checkLoginAndProceed();
        } else {
            loginLoadingView.setVisibility(View.VISIBLE);
            splashReady = true;
        }
    }

    /**
     * Marks that proceeding has happened, then opens the main screen for a logged-in account or
     * LoginActivity with request 12.
     */
    public final void checkLoginAndProceed() {
        loginLoadingView.setVisibility(View.GONE);
        loginRequested = true;
        if (AccountManager.getInstance().isLoggedIn()) {
            navigateToMain();
        } else {
            LoginActivity.startLogin(this, 12);
        }
    }

    public final void navigateToMain() {
        SessionSyncHelper.syncSession();
        SDKUser sdkUser = AccountManager.getInstance().getSdkUser();
        // Without an SDK user nothing happens and this screen stays open.
        if (sdkUser == null) {
            return;
        }
        if (fromCreate) {
            fromCreate = false;
            return;
        }
        // Registers sync listeners for the account built from the user's qid and eid before
        // leaving.
        UploadedSyncCache.getSync(new CloudAccount(sdkUser.qid, sdkUser.eid)).registerListeners();
        String action = "";
        try {
            action = getIntent().getAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ACTION_PICK_LOGIN.equals(action)) {
            finish();
        } else {
            AppInitializer.init(getApplicationContext());
            MainActivity.launch(this);
            finish();
        }
    }

    /**
     * Without a saved session whose base login is valid, loggingIn stays false and the timer alone
     * drives the flow.
     */
    public final void autoLogin() {
        final WeltatroUser session = AccountManager.getInstance().getSession();
        if (session == null || !session.isBaseLoginValid()) {
            loggingIn = false;
            return;
        }
        loggingIn = true;
        Analytics.onEvent(App.getInstance(), "user.login");
        app.account.AccountManager.getInstance().getLoginService()
                .login(session.getBaseLoginInfo(), new ResultCallback<WeltatroUser>() {
                    @Override
                    public void onError(int code, String message) {
                        setLoggingIn(SplashActivity.this, false);
                        // Both outcomes are handled alike. For example, if login ends at 500 ms,
                        // neither flag is set yet, so nothing happens here and the 2000 ms timer
                        // proceeds. If it ends at 3000 ms, the timer has set splashReady, so this
                        // callback proceeds.
                        if (isSplashReady(SplashActivity.this) && !isLoginRequested(SplashActivity.this)) {
                            continueAfterLogin(SplashActivity.this);
                        }
                    }

                    @Override
                    public void onSuccess(WeltatroUser result) {
                        setLoggingIn(SplashActivity.this, false);
                        if (isSplashReady(SplashActivity.this) && !isLoginRequested(SplashActivity.this)) {
                            continueAfterLogin(SplashActivity.this);
                        }
                    }
                });
    }

    /**
     * Static helpers through which the anonymous login callback reads and writes the activity's
     * flags.
     */
    public static void continueAfterLogin(SplashActivity activity) {
        activity.checkLoginAndProceed();
    }

    public static boolean isSplashReady(SplashActivity activity) {
        return activity.splashReady;
    }

    public static boolean isLoginRequested(SplashActivity activity) {
        return activity.loginRequested;
    }

    public static boolean setLoggingIn(SplashActivity activity, boolean value) {
        activity.loggingIn = value;
        return activity.loggingIn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the login screen: 1003 proceeds, and any other result closes this screen.
            case 12: {
                if (resultCode == 1003) {
                    checkLoginAndProceed();
                } else {
                    finish();
                }
                break;
            }
            // 1003 proceeds. 1004 first takes fromCreate from the result extra, so a true value
            // makes navigateToMain return once without opening the main screen. Other results are
            // ignored.
            case 14: {
                if (resultCode == 1003) {
                    checkLoginAndProceed();
                } else if (resultCode == 1004) {
                    fromCreate = data.getBooleanExtra("key.is.from.create", false);
                    checkLoginAndProceed();
                }
                break;
            }
            default:
                break;
        }
    }

    public final void bindViews() {
        splashView = findViewById(R.id.splash_view);
        loginLoadingView = findViewById(R.id.splash_login_loading);
        guideView = findViewById(R.id.splash_guide_view);
        viewPager = findViewById(R.id.guide_view_pager);
    }

    /**
     * Handles API errors reported through GlobalManager by switching to the main thread, showing
     * the error text, or a default message when it is empty, and then logging out back to the
     * splash screen.
     */
    public ErrorListener errorCallback = new ErrorListener() {
        @Override
        public void onError(final Context context, final ApiErrorException ex) {
            Observable.just(context).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Context>() {
                @Override
                public void call(Context ctx) {
                    String msg = ex.getErrorMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "登录信息已失效，请重新登录";
                    }
                    ToastUtils.showWithType(ctx, msg, 3);
                    SessionManager.logoutAndShowSplash(getApplicationContext());
                }
            });
        }
    };

    /**
     * Refreshes the token and the current user for GlobalManager; it must be called off the main
     * thread, otherwise it throws at once.
     */
    public TaskMonitor loadCallback = new TaskMonitor() {
        @Override
        public void flush() {
            if (ThreadUtils2.isMainThread()) {
                throw new IllegalStateException("can not execute in main thread");
            }
            try {
                app.account.AccountManager.getInstance().getLoginService().fetchToken();
                GlobalManager.getInstance().setUser(AccountManager.getInstance().getSdkUser());
            } catch (IOException e) {
                e.printStackTrace();
                // An expired token is rethrown, unchecked, as an ApiErrorException with the same
                // code and message; any other IOException is only logged.
                if (e instanceof TokenExpiredException) {
                    final TokenExpiredException token = (TokenExpiredException) e;
                    throw Exceptions.propagate(new ApiErrorException(token.getError().code, token.getError().message));
                }
            } catch (ResponseException e) {
                throw Exceptions.propagate(e);
            } catch (ServerException e) {
                throw Exceptions.propagate(e);
            }
        }
    };

    /**
     * Returns the same three guide fragment instances, created once in the constructor, so
     * startAnimation reaches the pages the pager shows.
     */
    public class SplashPagerAdapter extends FragmentPagerAdapter {
        public List<BaseGuideFragment> fragments;

        public SplashPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>(3);
            fragments.add(new GuideFragment());
            fragments.add(new SplashGuideTwoFragment());
            fragments.add(new SplashGuideThreeFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public BaseGuideFragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
