/*
 * Shows the file list for space type 4 and adds a sort button and a transfer button with a count
 * badge to the title bar. The badge is refreshed on every resume and on each event from the
 * download and upload clients of the same space. Those listeners are attached in onResume and
 * detached in onPause, so events arrive only between the two. Each refresh cancels the previous
 * count query, runs countPending on an IO thread and writes the result to badgeText on the main
 * thread. Some activity results and two bus events reload the list.
 */
package com.qihoo.cloudisk.function.safebox.filelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.DisplayUtils;
import com.qihoo.cloudisk.R;
import weltatro.account.model.WeltatroUser;
import com.qihoo.cloudisk.function.file.FileListFragment;
import com.qihoo.cloudisk.function.file.SimpleFileFragment;
import com.qihoo.cloudisk.sdk.core.transport.TransportManager;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadManager2;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadStore;
import com.qihoo.cloudisk.sdk.core.transport.download.a.DownloadStateListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadClient;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadProgressListener;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SafeBoxFileFragment extends SimpleFileFragment {

    /**
     * Created in onCreate for space type 4 and read only by the background query in refreshBadge.
     */
    private TransportManager transportCounter;
    /**
     * Assigned inside the Runnable posted from onViewCreated, not in onViewCreated itself, so it
     * holds no view until that Runnable has run; updateBadge writes to it.
     */
    private TextView badgeText;
    /**
     * The latest badge count query, kept so a newer refresh or onDestroy can cancel it.
     */
    private Subscription countSubscription;

    /**
     * Start and stop only refresh the badge, and start also shows a toast. onConfigChanged passes
     * duration 4 when store.failedCount is 0 and 1 otherwise, so 2 failures give 1.
     */
    private final DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onStarted() {
            refreshBadge();
            showToast(R.string.file_start_download, 1);
        }

        @Override
        public void onStopped() {
            refreshBadge();
        }

        @Override
        public void onConfigChanged(DownloadStore store) {
            refreshBadge();
            ToastUtils.showResToast(getContext(), R.string.file_complete_download, store.failedCount == 0 ? 4 : 1);
        }
    };

    /**
     * Every upload callback refreshes the badge. onProgress also shows a completion toast and may
     * show a second one for quota failures.
     */
    private final UploadProgressListener uploadListener = new UploadProgressListener() {
        @Override
        public void onStart() {
            refreshBadge();
            showToast(R.string.file_start_upload, 1);
        }

        @Override
        public void onFinish() {
            refreshBadge();
        }

        @Override
        public void onProgress(UploadTaskQueue taskQueue) {
            refreshBadge();

            // With instantCount 3, the formatted string gets 3 as its argument. With 0, the plain
            // upload_completed string is shown instead.
            if (taskQueue.instantCount > 0) {
                showToast(R.string.upload_completed_with_n_instant_transport, new Object[]{taskQueue
                        .instantCount}, 4);
            } else {
                showToast(R.string.upload_completed, 4);
            }

            // Checked separately from the completion toast, so both toasts can appear for one
            // queue.
            if (taskQueue.spaceExceededCount > 0) {
                showToast(R.string.upload_failed_due_to_space_exceed, new Object[]{taskQueue
                        .spaceExceededCount}, 2);
            }
        }
    };

    @Override
    protected void initViews() {
        // Only delegates; the title bar is set up in onViewCreated.
        super.initViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the setup runs in a later main-thread message rather than inside onViewCreated.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The title bar is looked up in the view of the current child file fragment, not
                // in this fragment's view, so that child's view must exist when the Runnable runs.
                TitleBarLayout titleBar = (TitleBarLayout) getCurrentFileFragment().getView().findViewById(
                        R.id.file_title_bar);
                titleBar.setTitle("保险箱");
                titleBar.addRightImageButton(R.drawable.ic_sort, SafeBoxFileFragment.this::onSortClick);
                // The right button is passed only to build layout params (attachToRoot false);
                // addRightView attaches the view.
                View customView =
                        LayoutInflater.from(getContext()).inflate(R.layout.title_item_with_badge,
                                titleBar.getRightButton(), false);
                badgeText = (TextView) customView.findViewById(R.id.title_item_text);
                ((ImageView) customView.findViewById(R.id.title_item_icon)).setImageResource(
                        R.drawable.safebox_icon_transport);
                // Inside the anonymous Runnable, this::openTransport and this::onBackClick refer
                // to the Runnable's own private methods, not the fragment's.
                titleBar.addRightView(customView, this::openTransport);

                titleBar.showBackButton();
                titleBar.setOnBackListener(this::onBackClick);
            }

            // Checks for an attached activity because the click can come after the fragment
            // detaches.
            private void openTransport(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SafeBoxTransportActivity.start(SafeBoxFileFragment.this);
                }
            }

            // interceptBackPress gets the first chance to consume the press. The activity is
            // finished only when it returns false and the activity is not already finishing.
            private void onBackClick(View v) {
                if (!interceptBackPress()) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Opens the child fragment's sort menu, then sets content_view's right margin to 60dp in
     * pixels (120px at density 2). Its layout params must be MarginLayoutParams or the cast
     * throws.
     */
    private void onSortClick(View view) {
        getCurrentFileFragment().showSortMenu(view);
        View contentView = getActivity().findViewById(R.id.content_view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.rightMargin = DisplayUtils.dpToPx(view.getContext(), 60f);
        contentView.setLayoutParams(layoutParams);
    }

    private void refreshBadge() {
        // Cancels the earlier query so a slower result cannot overwrite a newer count.
        if (countSubscription != null && !countSubscription.isUnsubscribed()) {
            countSubscription.unsubscribe();
        }

        countSubscription = Single.create(new Single.OnSubscribe<Long>() {
            @Override
            public void call(SingleSubscriber<? super Long> singleSubscriber) {
                // subscribeOn(Schedulers.io()) moves this counting call off the main thread;
                // observeOn brings the result back for the view update.
                singleSubscriber.onSuccess(transportCounter.countPending());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Long>() {
                    @Override
                    public void onSuccess(Long count) {
                        updateBadge(count);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed count shows as 0, which hides the badge.
                        updateBadge(0L);
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the refreshBadge in onResume always finds it set.
        transportCounter = new TransportManager(GlobalManager.getSdkContext(), 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an outstanding count from being delivered after the fragment is destroyed.
        if (countSubscription != null) {
            countSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume because events sent while paused were not received.
        refreshBadge();

        // The listeners added here are removed in onPause. Both getters must return the same
        // clients each time for removal to match.
        getDownloadManager().addListener(downloadListener);
        getUploadManager().addListener(uploadListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getDownloadManager().removeListener(downloadListener);
        getUploadManager().removeListener(uploadListener);
    }

    /**
     * Looks up the download client for space type 4 on each call, the same type getSpaceType
     * returns.
     */
    private DownloadManager2 getDownloadManager() {
        return GlobalManager.getInstance().getDownloader(4);
    }

    private UploadClient getUploadManager() {
        return GlobalManager.getInstance().getUploader(4);
    }

    private void showToast(int resId, int duration) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showResToast(activity, resId, duration);
        }
    }

    /**
     * Formats resId with args through getString before showing it; does nothing when detached.
     */
    private void showToast(int resId, Object[] args, int duration) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String msg = getString(resId, args);
            ToastUtils.showToast(activity, msg, duration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these four request codes reloads the current child list. resultCode and data are
        // not read, and super is not called.
        if (requestCode == 360
                || requestCode == 1000
                || requestCode == 2000
                || requestCode == 3000) {
            FileListFragment fileListFragment = getCurrentFileFragment();
            if (fileListFragment != null) {
                fileListFragment.refresh();
            }
        }
    }

    private void updateBadge(long count) {
        // Below 1 the badge is cleared and hidden, 1 to 99 shows the number, and above 99 shows
        // "99+" (150 gives "99+").
        if (count < 1) {
            badgeText.setText("");
            badgeText.setVisibility(View.GONE);
        } else if (count > 99) {
            badgeText.setText("99+");
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setText(String.valueOf(count));
            badgeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A login success bus event reloads the list with true.
     */
    @Subscribe(tags = {@Tag("login_success")})
    public void onLoginSuccess(WeltatroUser user) {
        refresh(true);
    }

    /**
     * node_refresh reloads with false and, when the host is SafeBoxFileActivity, shows its upload
     * button.
     */
    @Subscribe(tags = {@Tag("node_refresh")})
    public void onRefresh(Object refresh) {
        refresh(false);
        if (getActivity() instanceof SafeBoxFileActivity) {
            ((SafeBoxFileActivity) getActivity()).showUploadButton();
        }
    }

    /**
     * The same space type 4 used for the transport counter and the transfer clients.
     */
    @Override
    public int getSpaceType() {
        return 4;
    }
}
