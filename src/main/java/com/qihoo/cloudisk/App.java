/*
 * Application that, only in the process named after the package, wires global singletons at
 * startup: event bus, AsyncTask loading, screen lock, SDKs, crash reporting, network monitoring,
 * auto backup, activity tracking and the pull-to-refresh header. GlobalManager gets two callbacks:
 * a task monitor that refetches the login token off the main thread and updates the global user,
 * and an error listener that toasts on the main thread and logs out. Activity callbacks keep a
 * resumed count and a weak reference to the latest resumed activity.
 */
package com.qihoo.cloudisk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.core.backup.AutoBackupService;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.widget.PanPullHeader;

import app.core2.NetworkStateListener;
import app.account.AccountManager;
import account.net.ResponseException;
import account.net.ServerException;
import account.net.TokenExpiredException;
import app.account2.SessionManager;
import app.lock.ScreenLock;
import app.backup.SdkConfig;
import app.common.dialog.ToastUtils;
import cloud.galrotro.sync.UploadedSyncCache;
import app.manager.ErrorListener;
import app.manager.GlobalManager;
import app.net.api.error.TaskMonitor;
import app.net.api.error.detail.ApiErrorException;
import app.backup.common.AppMetaReader;
import app.fragment.SessionSyncHelper;
import app.britelin.BriteLin;
import app.common.util.ThreadUtils2;
import com.qihoo.cloudisk.utils.log.CrashHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.dkzwm.widget.srl.IRefreshViewCreator;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;

public class App
        extends MultiDexApplication
{
    /**
     * Set in onCreate only in the main package process; stays null in any other process.
     */
    public static App instance;

    /**
     * Installed on GlobalManager in initSdks; refetches the login token and copies the SDK user
     * into GlobalManager, rethrowing failures unchecked.
     */
    public TaskMonitor syncCallback = new TaskMonitor()
    {
        @Override
        public void flush()
        {
            boolean onMainThread = ThreadUtils2.isMainThread();
            if (onMainThread) {
                throw new IllegalStateException("can not execute in main thread");
            }
            try
            {
                AccountManager.getInstance().getLoginService().fetchToken();
                GlobalManager.getInstance().setUser(app.cloud.client.feature.account.AccountManager.getInstance().getSdkUser());
                return;
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                // A token-expiry IOException becomes an ApiErrorException with the server's code
                // and message; any other IOException is only printed and flush returns normally.
                if ((ioException instanceof TokenExpiredException)) {
                    throw Exceptions.propagate(new ApiErrorException(((TokenExpiredException)ioException).getError().code, ((TokenExpiredException)ioException).getError().message));
                }
            }
            catch (ResponseException responseException)
            {
                for (;;)
                {
                    throw Exceptions.propagate(responseException);
                }
            }
            catch (ServerException serverException)
            {
                // Exceptions.propagate rethrows a runtime exception as is and wraps a checked one
                // in RuntimeException, so callers see an unchecked error.
                throw Exceptions.propagate(serverException);
            }
        }
    };
    /**
     * Receives API errors from GlobalManager and hops to the main thread through Observable.just,
     * so the toast and logout run on the UI thread whatever thread reported the error.
     */
    public ErrorListener errorHandler = new ErrorListener()
    {
        @Override
        public void onError(Context context, ApiErrorException error)
        {
            Observable.just(context).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Context>()
            {
                @Override
                public void call(Context toastContext)
                {
                    String message = error.getErrorMessage();
                    // A null or empty message is replaced by an empty string before toasting.
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }
                    ToastUtils.showWithType(toastContext, message, 3);
                    // Every reported error ends the session, whatever its code.
                    SessionManager.logoutAndShowSplash(App.getInstance());
                }
            });
        }
    };
    /**
     * Weak so a finished activity can still be collected; cleared on pause only while it points to
     * the pausing activity.
     */
    public WeakReference<Activity> currentActivity;
    /**
     * Incremented on resume and decremented on pause; above zero means some activity is in the
     * foreground.
     */
    public int resumedCount = 0;

    public static App getInstance()
    {
        return instance;
    }

    public final void initSdks()
    {
        SdkConfig.init(this, "", "760");
        app.cloud.client.feature.account.AccountManager.getInstance().init(this);
        String versionName = AppMetaReader.getVersionName(this);
        String channel = AppMetaReader.getChannel(this);
        String appId = SdkConfig.getAppId();
        CrashHandler crashHandler = new CrashHandler();
        // Crash reports carry versionName-channel-appId, so version 2.1, channel store and id 760
        // give 2.1-store-760.
        crashHandler.init(this, "", versionName + "-" + channel + "-" + appId, false);
        GlobalManager.init(this);
        SessionSyncHelper.syncSession();
        GlobalManager.getInstance().setTaskMonitor(this.syncCallback);
        GlobalManager.getInstance().setErrorListener(this.errorHandler);
    }

    public boolean isInForeground() {
        return this.resumedCount > 0;
    }

    public final void preloadAsyncTask()
    {
        try
        {
            // Class.forName initializes the class, so AsyncTask's static setup runs here on the
            // main thread that calls onCreate; failures are only printed.
            Class.forName("android.os.AsyncTask");
            return;
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    public final void initNetworkMonitor()
    {
        // The listener is seeded with connectivity at startup before it is registered.
        boolean available = NetworkMonitor.isNetworkAvailable(this);
        NetworkStateListener listener = new NetworkStateListener(available);
        NetworkMonitor.getInstance().addListener(listener);
    }

    public final void initDeviceInfo()
    {
        ToastUtils.setToaster(new BriteLin(this));
    }

    public final void registerActivityTracking()
    {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            public void onActivityDestroyed(Activity activity) {}

            public void onActivityPaused(Activity activity)
            {
                // Pause always decrements, so the count stays balanced only while each resume gets
                // a matching pause.
                App.this.resumedCount--;
                if (App.this.currentActivity != null)
                {
                    Activity current = App.this.currentActivity.get();
                    // Clearing only on a match keeps the reference if another activity has already
                    // replaced it.
                    if ((current != null) && (current == activity)) {
                        App.this.currentActivity.clear();
                    }
                }
            }

            public void onActivityResumed(Activity activity)
            {
                App.this.resumedCount++;
                // Replaced on every resume so it names the most recently resumed activity.
                App.this.currentActivity = new WeakReference<>(activity);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            public void onActivityStarted(Activity activity) {}

            public void onActivityStopped(Activity activity) {}
        });
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Returns early in secondary processes, whose name differs from the package, so none of
        // the setup below, instance included, runs there.
        if (!getPackageName().equals(AppMetaReader.getProcessName(this, android.os.Process.myPid()))) {
            return;
        }
        instance = this;
        RxBus.get().register(this);
        preloadAsyncTask();
        ScreenLock.registerLifecycle(this);
        initSdks();
        initNetworkMonitor();
        AutoBackupService.start(this);
        UploadedSyncCache.setHelper(DatabaseHelper.getInstance(this));
        registerActivityTracking();
        initDeviceInfo();
        // Default creator: headers are PanPullHeader built on the layout's context, and the null
        // footer means no default footer is supplied.
        SmoothRefreshLayout.setDefaultCreator(new IRefreshViewCreator()
        {
            @Override
            public IRefreshView<IIndicator> createHeader(SmoothRefreshLayout layout) {
                return new PanPullHeader(layout.getContext());
            }

            @Override
            public IRefreshView<IIndicator> createFooter(SmoothRefreshLayout layout) {
                return null;
            }
        });
        // Static flag, so debug mode holds for every SmoothRefreshLayout in the process.
        SmoothRefreshLayout.sDebug = true;
    }
}
