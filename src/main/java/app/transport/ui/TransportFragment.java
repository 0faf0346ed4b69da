/*
 * Shows the transfer screen for one space type: a title bar, a two-tab pager of
 * TransportListFragment pages and an overall progress view. While the screen is resumed, listeners
 * on the download store, the upload wrapper and the transfer facade feed one of two paths.
 * dispatchJobUpdate renders live DualStats. reloadTransportState reads totals off the UI thread
 * and then picks a paused, waiting or hidden state. The title bar's select action puts the visible
 * page into edit mode and brings up a CheckAllBar and a bottom menu, and editListener keeps both
 * in step with the adapter's checked count. onCreate must set spaceType first, and bindViews must
 * run before setupPager.
 */
package app.transport.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.transport.TransportProgressView;
import com.qihoo.cloudisk.widget.indicator.SlidingTabPageIndicator;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.AppUtils;
import app.common.dialog.ToastUtils;
import app.cloud.transfer.TransportWrapper;
import app.download.manager.DownloadManager2;
import app.download.manager.DownloadCache;
import transport.listener.GlobalListener;
import transport.task.DualStats;
import transport.task.StateListener;
import transport.task.TransferFacade;
import app.cloud.upload.UploadJobWrapper;
import app.cloud.upload.UploadQueue;
import upload.listener.QueueListener;
import app.manager.GlobalManager;
import app.fragment.BaseFragment;
import app.common.util.Preconditions;
import app.common.util.TabPagerAdapter;
import app.common.util.ThreadUtils2;
import app.common.util.ThreadUtils3;
import app.britelin.moremenu.CheckAllBar;
import app.britelin.moremenu.IndexListener;
import app.britelin.moremenu.MenuItemData;

/**
 * Screen with two pager tabs, downloads at index 0 and uploads at index 1, above an overall
 * progress view. Queue listeners are added in onResume and removed in onStop using the same final instances.
 */
public class TransportFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Built in bindViews from the global session and spaceType; reloadTransportState reads its
     * three totals from it on a background thread.
     */
    public TransportWrapper dataSource;
    public TitleBarLayout titleBar;
    public ViewPager viewPager;
    public TransportProgressView progressView;
    public SlidingTabPageIndicator tabIndicator;
    public TabPagerAdapter pagerAdapter;
    /**
     * Select-all bar shown during edit mode; its actions are routed to the visible page through
     * actionListener.
     */
    public CheckAllBar jobController;
    /**
     * Bottom menu shown during edit mode; choosing item 0 runs startAllJobs, and any choice then
     * leaves edit mode.
     */
    public ContextMenuHelper bottomBar;
    /**
     * Menu item 0 of bottomBar; its enabled flag tracks whether any job is checked, and it starts
     * false in bindViews.
     */
    public MenuItemData bottomBarState;
    /**
     * Read from the arguments in onCreate; every lookup of the facade and the two stores in
     * GlobalManager is keyed by it.
     */
    public int spaceType;

    /**
     * Reloads the overall progress when the upload wrapper reports completion; queued and stopped
     * events are ignored.
     */
    public final QueueListener finishedListener = new QueueListener() {

        @Override
        public void onCompleted() {
            reloadTransportState();
        }

        @Override
        public void onQueued(UploadQueue queue) {
        }

        @Override
        public void onStopped() {
        }

    };
    /**
     * Reloads the overall progress when the download store reports a cancel; begin and complete
     * events are ignored.
     */
    public final GlobalListener unfinishedListener = new GlobalListener() {

        @Override
        public void onCancel() {
            reloadTransportState();
        }

        @Override
        public void onBegin(DownloadCache queue) {
        }

        @Override
        public void onComplete() {
        }

    };
    /**
     * Every facade state event, whether start, update or stop, goes to dispatchJobUpdate with the
     * same DualStats.
     */
    public final StateListener jobListener = new StateListener() {

        @Override
        public void onStart(DualStats state) {
            dispatchJobUpdate(state);
        }

        @Override
        public void onUpdate(DualStats state) {
            dispatchJobUpdate(state);
        }

        @Override
        public void onStop(DualStats state) {
            dispatchJobUpdate(state);
        }
    };
    /**
     * Bridges CheckAllBar actions to whichever page is visible; each method does nothing, or
     * returns 0, while no page fragment exists yet.
     */
    public final CheckAllBar.CheckAllListener actionListener = new CheckAllBar.CheckAllListener() {

        @Override
        public void onSelectAll() {
            // Select-all is handed to the visible page's clearSelection, and that page decides
            // what happens to its checks.
            TransportListFragment tf = getCurrentPageFragment();
            if (null != tf) {
                tf.clearSelection();
            }
        }

        @Override
        public void onDeselectAll() {
            TransportListFragment tf = getCurrentPageFragment();
            if (null != tf) {
                tf.resetSelection();
            }
        }

        @Override
        public int getSelectedCount() {
            TransportListFragment tf = getCurrentPageFragment();
            // The count covers checked jobs in both adapter sections; updateEditButtonState uses
            // it to show or hide the bottom menu.
            return null != tf ? tf.adapter.getCheckedCount() : 0;
        }

        @Override
        public void onCancel() {
            // Cancelling leaves edit mode on the visible page and hides both bars.
            resetPagerState();
        }
    };
    /**
     * Handed to the visible page in enterEditMode; copies the adapter's all-checked state onto the
     * select-all bar and syncs the bottom menu after every check change.
     */
    public final TransportListAdapter.Callback editListener = new TransportListAdapter.Callback() {

        @Override
        public void onNotAllChecked() {
            jobController.setAllUnchecked();
            updateEditButtonState();
        }

        @Override
        public void onAllChecked() {
            jobController.setAllChecked();
            updateEditButtonState();
        }
    };

    /**
     * Edit mode opens only when the visible page reports a positive count. Otherwise a toast is
     * shown, and only if getActivity() is non-null.
     */
    public final void enterEditMode() {
        TransportListFragment tf = getCurrentPageFragment();
        if (null != tf && tf.getSelectedCount() > 0) {
            // The callback is wired before edit mode is switched on; the select-all bar then
            // starts unchecked and the bottom menu is synced to the current count.
            tf.setItemListener(editListener);
            tf.setEditMode(true);
            jobController.setAllUnchecked();
            jobController.show();
            updateEditButtonState();
        } else if (null != getActivity()) {
            ToastUtils.showSuccessText(getActivity(), "暂无记录，不可编辑");
        }
    }

    /**
     * Shows the bottom menu only when at least one job is checked. When the enabled state flips,
     * for example the count going from 0 to 2, the stored flag is updated and bottomBar.destroy()
     * is called; repeated calls in the same state only show or hide.
     */
    public final void updateEditButtonState() {
        int selectionCount = actionListener.getSelectedCount();
        boolean enabled = selectionCount > 0;
        if (enabled) {
            bottomBar.show();
        } else {
            bottomBar.hide();
        }
        if (bottomBarState.enabled != enabled) {
            bottomBarState.enabled = enabled;
            bottomBar.destroy();
        }
    }

    /**
     * Runs the visible page's confirmDelete; it is reached from bottom menu item 0, just before
     * resetPagerState.
     */
    public final void startAllJobs() {
        TransportListFragment tf = getCurrentPageFragment();
        if (null != tf) {
            tf.confirmDelete();
        }
    }

    /**
     * Turns edit mode off on the visible page only, then unchecks and hides the select-all bar and
     * hides the bottom menu. The null checks let it run before bindViews has created the bars.
     */
    public final void resetPagerState() {
        TransportListFragment tf = getCurrentPageFragment();
        if (null != tf) {
            tf.setEditMode(false);
        }
        if (null != jobController) {
            jobController.setAllUnchecked();
            jobController.hide();
        }
        if (null != bottomBar) {
            bottomBar.hide();
        }
    }

    /**
     * The first call turns the view into a full paused bar with no percent and no speed. Later
     * calls made while it is already paused only rewrite the text with the new count.
     */
    public final void showWaitingPause(long totalInTasks) {
        if (!progressView.paused) {
            progressView.setPaused(true);
            progressView.setShowPercent(false);
            progressView.setShowSpeed(false);
            progressView.setProgress(100);
            progressView.setRemaingTime(getResources().getString(R.string.job_paused, String.valueOf(totalInTasks)));

        } else {
            progressView.setRemaingTime(getResources().getString(R.string.job_paused, String.valueOf(totalInTasks)));
        }
    }

    /**
     * Unlike showWaitingPause, this reapplies the paused look on every call and leaves speed
     * visibility as it is; resId is formatted with the transfer label and the count.
     */
    public final void showPausedByNetwork(int resId, long totalInTasks) {
        progressView.setPaused(true);
        progressView.setShowPercent(false);
        progressView.setProgress(100);
        progressView.setRemaingTime(getString(resId, getString(R.string.transfer), totalInTasks));
    }

    /**
     * Removes the progress view from the layout when every total is zero.
     */
    public final void hideProgress() {
        AppUtils.setViewsVisibility(View.GONE, progressView);
    }

    public final void dispatchJobUpdate(DualStats info) {
        handleJobUpdate(info);
    }

    /**
     * Active stats are rendered as a running job; anything else goes to the failed-or-finished
     * branch.
     */
    public void handleJobUpdate(DualStats info) {
        if (info.isActive()) {
            showRunningJob(info);
        } else {
            showFailedOrFinished(info);
        }
    }

    public final void showRunningJob(DualStats info) {
        // Speeds and the retry count come from the two halves of DualStats: primary for the first
        // speed, secondary for the second speed and the retry count.
        long downSpeed = info.getPrimary().speed;
        long upSpeed = info.getSecondary().speed;
        int sdlock = info.getSecondary().retryCount;
        long remaining = info.estimateRemaining();
        progressView.setFailed(false, String.valueOf(info.doneBlockCount()));
        progressView.setProgress(info.computeProgress());
        progressView.setShowSpeed(true);
        progressView.setShowPercent(true);
        progressView.setPaused(false);
        // Shows the placeholder first, since 0 formats to remaining_time_cal; showEstimatedTime at
        // the end replaces it only when the real estimate formats to something else.
        progressView.setRemaingTime(getResources().getString(R.string.per_finish_time, formatRemainingTime(0, getActivity())));
        // A non-zero retry count on the secondary half shows the fast-upload label in place of the
        // two speeds.
        if (sdlock != 0) {
            progressView.setFastTrans(getString(R.string.fast_uploading));
        } else {
            progressView.setSpeeds(AppUtils.formatFileSize(downSpeed), AppUtils.formatFileSize(upSpeed));
        }
        showEstimatedTime(remaining);
    }

    /**
     * Picks one of three outcomes from the block counts. Zero total with some done marks the bar
     * failed. Some done otherwise shows a full paused bar with the finished-with-failures text.
     * Nothing done falls back to reloading the totals.
     */
    public final void showFailedOrFinished(DualStats info) {
        progressView.setShowSpeed(false);
        if (info.totalBlockCount() == 0 && info.doneBlockCount() > 0) {
            progressView.setFailed(true, String.valueOf(info.doneBlockCount()));
        } else if (info.doneBlockCount() > 0) {
            progressView.setPaused(true);
            progressView.setShowPercent(false);
            progressView.setProgress(100);
            progressView.setRemaingTime(getString(R.string.trans_finish_has_failed));
        } else {
            reloadTransportState();
        }
    }

    /**
     * Leaves the current text as it is when the estimate formats to the placeholder, for example
     * for 0 or negative seconds.
     */
    public final void showEstimatedTime(long remaining) {
        String remainingTime = formatRemainingTime(remaining, getActivity());
        if (!remainingTime.equals(getString(R.string.remaining_time_cal))) {
            progressView.setRemaingTime(getResources().getString(R.string.per_finish_time, remainingTime));
        }
    }

    /**
     * The three totals are read on a background thread, then applied on the UI thread because
     * updateProgressInfo touches views.
     */
    public final void reloadTransportState() {
        ThreadUtils2.runInBackground(new Runnable() {
            @Override
            public void run() {
                final long totalInTasks = dataSource.getTotalBytes();
                final long totalInLings = dataSource.getPendingCount();
                final long downloadSpeed = dataSource.getDownloadSpeed();
                ThreadUtils3.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressInfo(totalInTasks, totalInLings, downloadSpeed);
                    }
                });
            }
        });
    }

    /**
     * Does nothing while the facade reports downloading. Otherwise totals of 5, 0, 0 give the
     * mobile-network message for 5, and 0, 3, 0 give the waiting-network message for 3. Totals of
     * 2, 3, 0 give the generic paused text for 5. All zeros hide the view.
     */
    public final void updateProgressInfo(long totalInTasks, long totalInLings, long downloadSpeed) {
        final long totalAll = totalInTasks + totalInLings + downloadSpeed;
        if (!getTaskQueue().isDownloading()) {
            if (totalAll > 0) {
                if (totalInTasks > 0 && totalInTasks == totalAll) {
                    showPausedByNetwork(R.string.mobile_network_pause_job, totalAll);
                } else {
                    if (totalInLings > 0 && totalInLings == totalAll) {
                        showPausedByNetwork(R.string.waiting_network_pause_job, totalAll);
                    } else {
                        showWaitingPause(totalAll);
                    }
                }
            } else {
                hideProgress();
            }
        }
    }

    /**
     * 根据剩余秒数获取 XXs,XXm,XXh 等格式
     */
    public static String formatRemainingTime(long remaining, Context context) {
        // Only the largest non-zero unit is returned. 3725 gives hours 1, minutes 2 and seconds 5,
        // so only 1 plus remaining_h. 125 gives 2 plus remaining_m. Exactly 3600 takes the else
        // branch and gives 60 plus remaining_m. Zero or a negative value leaves the buffer empty
        // and returns remaining_time_cal.
        long hours = 0;
        long minutes = 0;
        long seconds = remaining % 3600;
        if (remaining > 3600) {
            hours = remaining / 3600;
            if (seconds > 60) {
                minutes = seconds / 60;
                seconds = seconds % 60;
            }
        } else {
            minutes = remaining / 60;
            seconds = remaining % 60;
        }
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours + context.getString(R.string.remaining_h));
        } else if (minutes > 0) {
            sb.append(minutes + context.getString(R.string.remaining_m));
        } else if (seconds > 0) {
            sb.append(seconds + context.getString(R.string.remaining_s));
        }
        return TextUtils.isEmpty(sb.toString()) ? context.getString(R.string.remaining_time_cal) : sb.toString();
    }

    /**
     * The keys must match the ones read in onCreate and bindViews.
     */
    public static TransportFragment newInstance(int spaceType, boolean withTitleBar) {
        Bundle args = new Bundle();
        args.putInt("extras.SPACE_TYPE", spaceType);
        args.putBoolean("extras.ENABLE_BACK_BUTTON", withTitleBar);
        TransportFragment transportFragment = new TransportFragment();
        transportFragment.setArguments(args);
        return transportFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment created without newInstance has no arguments and fails this check.
        Preconditions.checkNotNull(args);
        // Integer.MIN_VALUE marks a missing key, so a bundle without the space type is rejected by
        // the next check.
        spaceType = args.getInt("extras.SPACE_TYPE", Integer.MIN_VALUE);
        Preconditions.checkArgument(spaceType != Integer.MIN_VALUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transport_fragment, container, false);
        // bindViews must come before setupPager, which uses the pager and indicator that bindViews
        // looks up.
        bindViews(root);
        setupPager();
        return root;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // List listeners move to the newly visible page first. Edit mode is then turned off on
        // every page, so none stays in edit mode off screen. The visible page is refreshed and the
        // bars are hidden.
        syncPageVisibility();
        int total = pagerAdapter.getCount();
        for (int i = 0; i < total; i++) {
            TransportListFragment listFragment = getPageFragment(i);
            if (null != listFragment) {
                listFragment.setEditMode(false);
            }
        }
        TransportListFragment visibleFragment = getCurrentPageFragment();
        if (null != visibleFragment) {
            visibleFragment.scheduleRefresh();
        }
        resetPagerState();
    }

    @Override
    public boolean interceptBackPress() {
        TransportListFragment visibleFragment = getCurrentPageFragment();
        // Back is consumed only to leave edit mode; returning false lets the host handle it.
        if (null != visibleFragment && visibleFragment.isInEditMode()) {
            resetPagerState();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the removals in onStop. Each listener is a final field, so the same
        // instance is removed.
        getUnfinishedStore().addStateListener(unfinishedListener);
        getFinishedStore().addQueueListener(finishedListener);
        getTaskQueue().addStateListener(jobListener);
        syncPageVisibility();
        reloadTransportState();
    }

    @Override
    public void onStop() {
        super.onStop();
        getUnfinishedStore().removeStateListener(unfinishedListener);
        getFinishedStore().removeQueueListener(finishedListener);
        getTaskQueue().removeStateListener(jobListener);
        // Both pages drop their listeners here; syncPageVisibility in onResume registers the
        // visible one again.
        resumeAllPages();
    }

    public final TransferFacade getTaskQueue() {
        // Each of these three getters looks its object up from GlobalManager by spaceType on every
        // call rather than caching it.
        return GlobalManager.getInstance().getTransportByType(spaceType);
    }

    public final DownloadManager2 getUnfinishedStore() {
        return GlobalManager.getInstance().getSafeStoreByType(spaceType);
    }

    public final UploadJobWrapper getFinishedStore() {
        return GlobalManager.getInstance().getNetworkTaskByType(spaceType);
    }

    /**
     * 只让当前可见页面注册监听
     */
    public void syncPageVisibility() {
        // Position 0 is the download tab and 1 the upload tab, matching the order in setupPager;
        // either page can be null before the adapter has created it.
        TransportListFragment unfinishedPage = getPageFragment(0);
        TransportListFragment finishedPage = getPageFragment(1);
        if (viewPager.getCurrentItem() == 0) {
            if (null != unfinishedPage) {
                unfinishedPage.registerListeners();
            }
            if (null != finishedPage) {
                finishedPage.unregisterListeners();
            }
        } else {
            if (null != unfinishedPage) {
                unfinishedPage.unregisterListeners();
            }
            if (null != finishedPage) {
                finishedPage.registerListeners();
            }
        }
    }

    public final void resumeAllPages() {
        TransportListFragment unfinishedPage = getPageFragment(0);
        TransportListFragment finishedPage = getPageFragment(1);
        if (null != unfinishedPage) {
            unfinishedPage.unregisterListeners();
        }
        if (null != finishedPage) {
            finishedPage.unregisterListeners();
        }
    }

    public final void setupPager() {
        pagerAdapter = new TabPagerAdapter(this);
        Bundle args = new Bundle();
        // Both tabs get the space type. The upload tab receives its own copy of the bundle, so the
        // two fragments do not share one instance.
        args.putInt("extras.SPACE_TYPE", spaceType);
        pagerAdapter.addTab("下载列表", CloudFileFragment.class, args);
        pagerAdapter.addTab("上传列表", UploadListFragment.class, new Bundle(args));
        viewPager.setAdapter(pagerAdapter);
        // Page changes reach onPageSelected through the indicator, which is attached only after
        // the adapter is set.
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setViewPager(viewPager);
    }

    public final TransportListFragment getCurrentPageFragment() {
        // Null until bindViews has found the pager.
        return null == viewPager ? null : getPageFragment(viewPager.getCurrentItem());
    }

    public final TransportListFragment getPageFragment(int position) {
        // Null until setupPager has built the adapter; the cast requires every tab fragment to be
        // a TransportListFragment.
        return null == pagerAdapter ? null : (TransportListFragment) pagerAdapter.getFragmentAt(position);
    }

    public final void bindViews(View root) {
        titleBar = (TitleBarLayout) root.findViewById(R.id.transport_title_bar);
        titleBar.setBackgroundColor(Color.parseColor("#F7F8FC"));
        Bundle args = getArguments();
        // A missing bundle or key gives the embedded style with no back button.
        boolean showBackButton = args != null ? args.getBoolean("extras.ENABLE_BACK_BUTTON", false) : false;
        if (showBackButton) {
            titleBar.showBackButton();
            titleBar.setTitle("传输列表");
        } else {
            titleBar.hideBackButton();
            // Without a back button, a bold 20sp title view is centred in the left slot instead.
            TextView titleView = new TextView(root.getContext(), null);
            titleView.setText("传输列表");
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(null, Typeface.BOLD);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            titleView.setLayoutParams(layoutParams);
            titleBar.setLeftView(titleView);
        }
        // The right-hand select action is the only way into edit mode shown here.
        titleBar.setRightTextWithColor("选择", Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        progressView = (TransportProgressView) root.findViewById(R.id.transport_progress);
        tabIndicator = (SlidingTabPageIndicator) root.findViewById(R.id.transport_indicator);
        viewPager = (ViewPager) root.findViewById(R.id.transport_view_pager);
        dataSource = new TransportWrapper(GlobalManager.getSession(), spaceType);
        // The context is cast to Activity, so the layout must be inflated with an activity
        // context.
        jobController = new CheckAllBar((Activity) root.getContext());
        jobController.setListener2(actionListener);
        bottomBar = new ContextMenuHelper((Activity) root.getContext());
        bottomBar.setMenuItems(0);
        bottomBar.setListener(new IndexListener() {
            @Override
            public void onIndexChanged(int index) {
                if (index == 0) {
                    startAllJobs();
                }
                resetPagerState();
            }
        });
        bottomBarState = bottomBar.getMenuItem(0);
        // Starting disabled means the first positive checked count seen by updateEditButtonState
        // flips the flag.
        bottomBarState.enabled = false;
    }
}
