/*
 * Starts the app's shared SDKs and helpers once per process. init is synchronized and guarded by a
 * static flag that is set before any step runs, so any later call, including one through
 * ensureInitialized, returns at once, and a step that throws is not run again by later calls. The
 * steps run in a fixed order: the security SDK and analytics (which also registers the lifecycle
 * callbacks below), then account config, the sharing platform, push and the SD card monitor, then
 * the logger, and last a remote config refresh. The callbacks report each activity's resume and
 * pause to the page tracker.
 */
package app.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.sdk.core.sdcard.SDCardMonitor;
import com.qihoo360.ld.sdk.LDConfig;
import com.qihoo360.ld.sdk.LDSdk;

import app.account3.AppKeys;
import app.backup.SdkConfig;
import app.config.RemoteConfigManager;
import app.core.share.Guard;
import app.core.share.PlatformConfig;
import com.qihoo.cloudisk.wxapi.WXEntryActivity;
import app.core.stats.page.PageTracker;
import app.net.request.AppConfig;
import lib.monitor.Logger2;
import sdk.log.push.PushClient;

/**
 * The entry to initialize app's common components and 3rd libraries.
 */
public class AppInitializer {

    /**
     * One shared instance for the whole process; only resume and pause do work, and the other five
     * overrides are empty.
     */
    public static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The page is named by the activity's simple class name, e.g. "MainActivity", so this
            // start pairs with the matching end in onActivityPaused.
            PageTracker.onPageStart(activity, activity.getClass().getSimpleName());
            PageTracker.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            PageTracker.onPageEnd(activity, activity.getClass().getSimpleName());
            PageTracker.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Init app's common components.
     * @param context Context
     */
    private static boolean initialized;

    /** Runs init once for the application, for code that may come before the splash did it. */
    public static synchronized void ensureInitialized() {
        if (!initialized) {
            init(App.getInstance());
        }
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // Set before the steps run, so a repeated call on the same thread while they are still
        // running, which the reentrant lock would let through, also returns early.
        initialized = true;
        initLdSecurity(context);
        initSharingAndStorage(context);
        initMonitoring();
        // Refresh the remote config
        RemoteConfigManager.getInstance().refreshConfig();
    }

    /**
     * 初始化LD SDK、统计，并注册Activity生命周期回调
     * @param context Context
     */
    public static void initLdSecurity(Context context) {
        LDSdk.init(context, new LDConfig()
                        .setAppkey("YOUR_LD_APP_KEY")
                        .enableSafeMode()
        );

        // Both the analytics attach and the callback registration cast the application context, so
        // it must be an App. This method does not check the flag, so calling it outside init
        // registers the callbacks again.
        Analytics.init(context, SdkConfig.getChannel());
        Analytics.attachApplication((Application) context.getApplicationContext());
        Analytics.start(context);

        ((App) context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * 初始化全局的监控  日志
     */
    public static void initMonitoring() {
        Logger2.init();
    }

    /**
     * 初始化云存储的账户配置、微信平台、推送和SD卡监控
     * @param context Context
     */
    public static void initSharingAndStorage(Context context) {
        AppConfig.init((Application) context.getApplicationContext(), "YOUR_CLIENT_ID", AppKeys.secret);

        // The platform is registered under the key "weixin" and tied to WXEntryActivity by class
        // name.
        Guard.getInstance(context).registerPlatform("weixin", new PlatformConfig("YOUR_WECHAT_APP_ID"),
                WXEntryActivity.class.getName(), false);

        PushClient.init(context, "");
        SDCardMonitor.register(context);
    }

}
