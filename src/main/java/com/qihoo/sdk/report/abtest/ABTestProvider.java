/*
 * Serves a registry of A/B test sessions through ContentProvider.call, keyed by the app key found
 * in the extras. METHOD_INIT builds and registers a DefaultABTestSession unless one is already
 * held for that key. Other method names either forward to that session or read saved strings from
 * ABTestPrefs, and every answer comes back in a Bundle. query, insert, update, delete and getType
 * do nothing, so call is the only working entry point.
 */
package com.qihoo.sdk.report.abtest;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.core.sdk.report.abtest.ABTestLog;
import app.core.sdk.report.abtest.ABTestPrefs;
import app.core.sdk.report.abtest.ABTestRuntime;
import app.core.sdk.report.abtest.ABTestSession;
import app.core.sdk.report.abtest.AppReporter;
import app.core.sdk.report.abtest.DefaultABTestSession;
import app.core.sdk.report.abtest.RefMap;
import app.core.sdk.report.util.Holder;

public class ABTestProvider extends ContentProvider {

    public ABTestProvider() {
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    /**
     * One session per app key; METHOD_INIT inspects the raw refs map for a Holder with a non-null
     * value to decide whether the key is already set up.
     */
    public static final RefMap<String, ABTestSession> providers = new RefMap<String, ABTestSession>();
    /**
     * The Context that call hands to the runtime, the reporter and each new session.
     */
    public static final Holder<Context> contextHolder = new Holder<Context>();

    @SuppressLint("DefaultLocale")
    @Override
    public Bundle call(final String method, final String arg,
                       final Bundle extras) {

        ABTestLog
                .debug(String
                        .format("call: pid:%d,tid:%d", android.os.Process.myPid(),
                                Thread.currentThread().getId()));

        // An empty result is returned when extras is null.
        final Bundle bundle = new Bundle(getClass().getClassLoader());

        if (null == extras) {
            return bundle;
        }

        try {

            final Context context = contextHolder.get();

            // Set before any Parcelable is read so that the ABTestConfig inside the extras can be
            // unmarshalled.
            extras.setClassLoader(ABTestConfig.class.getClassLoader());
            final String appkey = extras.getString("key_appkey");

            if (method.equals("METHOD_INIT")) {
                // Locking on the class makes the check and the registration one step, so two
                // concurrent init calls for the same key cannot both create a session.
                synchronized (ABTestProvider.class) {

                    {
                        final Holder<?> ref = (Holder<?>) providers.refs.get(appkey);
                        final boolean isInit = (ref == null || ref.value == null) ? false
                                : true;
                        if (isInit) {
                            ABTestLog.info(String.format("appkey:%s already init.",
                                    appkey));
                            return bundle;
                        }
                    }

                    // The runtime is initialised before the config is read and the session is
                    // built.
                    ABTestRuntime.INSTANCE.init(context);

                    final ABTestConfig config = extras
                            .getParcelable("key_config");
                    assert config != null;
                    // Set here because the parcel never carries a reporter, so the received config
                    // arrives without one.
                    config.reporter = new AppReporter(context, appkey);
                    final DefaultABTestSession inst = new DefaultABTestSession();
                    inst.init(context, config);
                    providers.put(appkey, inst);
                    return bundle;
                }
            } else {

                // With no session registered for the key, the session-based branches throw, and
                // the error comes back under "ex"; the two ABTestPrefs branches do not use the
                // session.
                final ABTestSession session = providers.get(appkey);
                if (method.equals("METHOD_SET_CUSTOMLABELS")) {
                    session.setCustomLabels(extras.getBundle("key_CustomLabels"));
                } else if (method.equals("METHOD_GET_CURRENTTESTS")) {
                    bundle.putParcelableArray("ret", session.getCurrentTests());
                } else if (method.equals("onActivityResumed")) {
                    session.onActivityResumed(extras);
                } else if (method.equals("onActivityPaused")) {
                    session.onActivityPaused();
                } else if (method.equals("onActivityNewIntent")) {
                    session.onActivityNewIntent(extras.getString("dataString"));
                } else if (method.equals("onJoinTest")) {
                    session.onJoinTest((TestInfo) extras.getParcelable("joinTest"));
                } else if (method.equals("getTestByEVentName")) {
                    // Both strings default to "" when nothing is stored for this app key.
                    final String testlistStr = ABTestPrefs.getString(getContext(), appkey, "join_abtest_testList", "");
                    final String testsStr = ABTestPrefs.getString( getContext(), appkey, "abtest_cachedTests", "");
                    bundle.putString("testList", testlistStr);
                    bundle.putString("tests", testsStr);
                } else if (method.equals("getTestList")) {
                    bundle.putString("testList", ABTestPrefs.getString(getContext(), appkey, "join_abtest_testList", ""));
                }
            }
            ABTestLog.debug("call method:" + method + ",extras= " + extras);
        } catch (final Throwable e) {
            // Any failure goes into the result under "ex" instead of being thrown back to the
            // caller, so callers must check that key; an unknown method name simply returns an
            // empty bundle.
            bundle.putSerializable("ex", e);
            ABTestLog.error(String.format("execute call:%s error.", method), e);
        }

        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection,
                      final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      final String selection, final String[] selectionArgs) {
        return 0;
    }

}
