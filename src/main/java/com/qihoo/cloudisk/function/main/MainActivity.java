/*
 * Hosts the logged-in main screen: a tab host driven by MainTabManager, an upload button, and
 * badge and toast feedback for downloads and uploads. onCreate leaves at once when no account is
 * logged in; otherwise it builds the tabs, selects the "文件" tab, and schedules a privacy check and
 * a delayed feature guide. Transfer listeners are attached in onResume and detached in onPause,
 * and each of their callbacks reloads the "传输" tab badge through loadTransferBadge. Its Rx
 * subscriptions collect in a shared CompositeSubscription that onDestroy clears. Static accessors
 * let the anonymous callbacks reach tabHelper and spaceInfo.
 */
package com.qihoo.cloudisk.function.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.base.UriJumpActivity;
import com.qihoo.cloudisk.widget.tab.FinalTabHost;

import app.core.Bootstrap;
import app.fragment.BaseFragment;
import app.account2.NoticeDisplayer;
import app.media.UploadEntryDialog;
import app.cloud.client.feature.account.AccountManager;
import app.file.ui.BaseFileFragment;
import app.file.ui.FileListFragment2;
import app.main.tabs.MainTabManager;
import app.freetrial.NewUserHelper;
import d.j.c.n.share.browser.BrowserCallHelper;
import app.update.TransferController;
import weltatro.account.model.WeltatroUser;
import app.backup.SdkConfig;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.backup.media.BackupConditions;
import app.download.db.DownloadDbHelper;
import app.cloud.transfer.TransportWrapper;
import app.download.manager.DownloadCache;
import app.download.manager.DownloadManager2;
import transport.listener.GlobalListener;
import app.cloud.upload.UploadJobWrapper;
import app.cloud.upload.UploadQueue;
import upload.listener.QueueListener;
import app.common.dialog.ToastUtils;
import app.common.util.PrivacyProtocolHelper;
import app.common.util.RxUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity {
    public MainTabManager tabHelper;
    /**
     * Holds every badge-loading subscription so onDestroy can unsubscribe them all at once.
     */
    public CompositeSubscription compositeSubscription = new CompositeSubscription();
    public Bootstrap appStats = new Bootstrap();
    public TransportWrapper spaceInfo;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; zero until the first
     * such press.
     */
    public long lastBackPressTime;

    public static void launch(Context context) {
        // NEW_TASK allows a start from a non-activity context, and CLEAR_TOP with SINGLE_TOP
        // brings an existing MainActivity to the front, dropping activities above it, instead of
        // stacking a second copy.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Subscribe(tags = {@Tag("TAG_MAIN_PAGE_FRAGMENT")})
    public void toMainPage(Integer type) {
        // Only indexes 0 to 4 are forwarded to the tab host; any other value posted on this bus
        // tag is ignored.
        if (type >= 0 && type <= 4) {
            tabHelper.selectTabAt(type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means no view, tab manager or transfer wiring is set up
        // for a logged-out session.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        // The database file name embeds the account email, so each account gets a separate file.
        new DownloadDbHelper(getApplicationContext(), "cloudisk__" + AccountManager.getInstance().getEmail() + ".db", null,
            9);

        NewUserHelper.showNewUserDialog(this);

        checkFirstLogin();
        setContentView(R.layout.main_activity);

        final FinalTabHost host = (FinalTabHost) findViewById(android.R.id.tabhost);
        // Only the "传输" tab receives extras.SPACE_TYPE 1; every other tab gets an empty bundle.
        tabHelper = new MainTabManager(this, host, getSupportFragmentManager(), new MainTabManager.BundleProvider() {
            @Override
            public Bundle provideBundle(String tabId) {
                Bundle b = new Bundle();
                if (tabId.equals("传输")) {
                    b.putInt("extras.SPACE_TYPE", 1);
                }
                return b;
            }
        }, appStats);

        tabHelper.setupTabs();
        tabHelper.selectTab("文件");

        TransferController.create(MainActivity.this).connect();

        spaceInfo = new TransportWrapper(GlobalManager.getSession(), 1);
        BrowserCallHelper.handleBrowserCall(this);
        findViewById(R.id.btn_upload).setOnClickListener(this::onUploadClick);

        // Posting defers the privacy protocol check until after onCreate has returned and the
        // layout is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PrivacyProtocolHelper.checkProtocolVersion(MainActivity.this);
            }
        });

        // guide for new features
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task runs, a second after creation, so the guide
                // appears only if the file list tab is still the current fragment.
                if (getTabHelperOf(MainActivity.this).getCurrentFragment() instanceof FileListFragment2) {
                    new AppGuideLayer(MainActivity.this).show();
                }
            }
        }, 1000L);
    }

    @Subscribe(tags = {@Tag("login_success")})
    public void onLoginSuccess(WeltatroUser user) {
    }

    public final void checkFirstLogin() {
        boolean first;
        try {
            first = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                    "first_login", true);
        } catch (Exception e) {
            e.printStackTrace();
            first = false;
        }

        // The first run only clears the flag. The notice appears from the second run on, and also
        // when reading the preference throws, because first then falls back to false.
        if (first) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                putBoolean("first_login", false).apply();
        } else {
            showGuide();
        }
    }

    public final void showGuide() {
        new NoticeDisplayer().showNotice(this);
    }

    private void onUploadClick(View v) {
        showUploadDialog();
    }

    private void openUri(String uri) {
        UriJumpActivity.startUri(this, uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeSubscription.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing in onPause what onResume adds keeps the listeners registered just while the
        // activity is in the foreground, and each resume re-adds them after the matching pause
        // removed them.
        getDownloadTaskManager().removeStateListener(transferListener);
        getUploadTaskManager().removeQueueListener(uploadListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        getDownloadTaskManager().addStateListener(transferListener);
        getUploadTaskManager().addQueueListener(uploadListener);

        // update badge for transfer tab
        loadTransferBadge();
        if (new BackupConditions().isBackupSuccess()) {
            Intent intent = new Intent();
            intent.setAction("ACTION_UPLOAD_FINISHED");
            LocalBroadcastManager.getInstance(SdkConfig.getContext()).sendBroadcast(intent);
        }

        // get uri from SharedPreferences, jump to target page
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String uri = pref.getString("target_uri", "");
        // The stored uri is removed right after the jump is scheduled, so a later resume does not
        // open the same target again; the jump itself runs a second later.
        if (!uri.isEmpty()) {
            new Handler().postDelayed(() -> openUri(uri), 1000L);
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("target_uri").apply();
        }
    }

    public final void loadTransferBadge() {
        // Reads the upload speed from spaceInfo on the background scheduler, then sets it as the
        // "传输" tab count on the main thread; errors are only printed, leaving the badge as it was.
        compositeSubscription.add(Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                subscriber.onNext(getSpaceInfoOf(MainActivity.this).getUploadSpeed());
                subscriber.onCompleted();
            }
        }).subscribeOn(RxUtils.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long total) {
                getTabHelperOf(MainActivity.this).setTabCount("传输", total);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    public final void showUploadDialog() {
        Fragment fragment = tabHelper.getCurrentFragment();
        // Defaults to space type 1 and the root node. When the current tab is a file fragment, its
        // file list supplies the space type and the folder being shown, so uploads target that
        // folder.
        int type = 1;
        NodeModel parent = NodeModel.ROOT_NODE;
        if (fragment instanceof BaseFileFragment) {
            BaseFileFragment f = (BaseFileFragment) fragment;
            type = f.getFileListFragment().getSpaceType();
            parent = f.getFileListFragment().getCurrentNode();
        }
        new UploadEntryDialog(MainActivity.this, type, parent).show();
    }

    public final DownloadManager2 getDownloadTaskManager() {
        return GlobalManager.getInstance().getSafeStoreByType(1);
    }

    public final UploadJobWrapper getUploadTaskManager() {
        return GlobalManager.getInstance().getNetworkTaskByType(1);
    }

    public static void refreshTransferBadge(MainActivity activity) {
        activity.loadTransferBadge();
    }

    public final GlobalListener transferListener = new GlobalListener() {
        @Override
        public void onBegin(DownloadCache dbCache) {
            refreshTransferBadge(MainActivity.this);
            ToastUtils.showRes(MainActivity.this, R.string.file_complete_download, dbCache.failCount == 0 ? 4 : 1);
        }

        @Override
        public void onComplete() {
            refreshTransferBadge(MainActivity.this);
            ToastUtils.showWarningRes(MainActivity.this, R.string.file_start_download);
        }

        @Override
        public void onCancel() {
            refreshTransferBadge(MainActivity.this);
        }
    };

    public final QueueListener uploadListener = new QueueListener() {
        @Override
        public void onQueued(UploadQueue queue) {
            refreshTransferBadge(MainActivity.this);
            // Exactly one completion toast is shown: the retry count message when retryCount is
            // positive, otherwise style 4 with no failures or style 3 with some; for example,
            // retryCount 0 and failCount 2 gives style 3.
            if (queue.retryCount > 0) {
                ToastUtils.showFormattedRes(MainActivity.this, R.string.upload_completed_with_n_instant_transport, new Object[]{queue.retryCount}, 4);
            } else if (queue.failCount == 0) {
                ToastUtils.showRes(MainActivity.this, R.string.upload_completed, 4);
            } else {
                ToastUtils.showRes(MainActivity.this, R.string.upload_completed, 3);
            }

            // if has failed tasks because of exceed space
            if (queue.threadCount > 0) {
                ToastUtils.showFormattedRes(MainActivity.this, R.string.upload_failed_due_to_space_exceed, new Object[]{queue.threadCount}, 2);
            }
        }

        @Override
        public void onCompleted() {
            refreshTransferBadge(MainActivity.this);
        }

        @Override
        public void onStopped() {
            refreshTransferBadge(MainActivity.this);
            ToastUtils.showWarningRes(MainActivity.this, R.string.file_start_upload);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 reloads the current tab's fragment; request 100 closes the main screen only
        // when the launched activity returned RESULT_CANCELED.
        if (requestCode == 1000) {
            tabHelper.refreshTabFragment(tabHelper.getCurrentTab());
        } else if (requestCode == 100) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    public MainTabManager getTabHelper() {
        return tabHelper;
    }

    /**
     * Used by the delayed guide runnable and the badge callback to reach the tab manager from
     * inside anonymous classes.
     */
    public static MainTabManager getTabHelperOf(MainActivity context) {
        return context.tabHelper;
    }

    public static TransportWrapper getSpaceInfoOf(MainActivity context) {
        return context.spaceInfo;
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getTabHelper().getCurrentFragment();
        // With no current fragment the press goes straight to the default handling, skipping the
        // two-press check.
        if (fragment == null) {
            super.onBackPressed();
            return;
        }

        long now = System.currentTimeMillis();
        long delta = now - lastBackPressTime;

        // unless the fragment handles it, a second press within two seconds exits
        if (!fragment.interceptBackPress()) {
            // For example, a first press at 10000 ms with lastBackPressTime 0 gives delta 10000,
            // which shows the hint and records 10000. A press at 11500 then gives delta 1500 and
            // exits, while one at 12500 would show the hint again.
            if (delta > 2000L) {
                ToastUtils.showText(this, getResources().getString(R.string.exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }
}
