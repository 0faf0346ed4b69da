/*
 * Safe-box file screen built on SimpleFileFragment. It customises the title bar, reloads the list
 * on certain activity results and bus events, and keeps a badge showing a transfer count.
 * loadTransportCount loads the count off the main thread and updateBadge renders it. Download and
 * upload listeners, registered only while the fragment is resumed, trigger a fresh load and toasts
 * on each event. countSubscription holds the latest load so that a newer one can cancel it.
 */
package app.safebox.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxTransportActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.transfer.TransportWrapper;
import app.cloud.upload.UploadJobWrapper;
import app.cloud.upload.UploadQueue;
import app.common.dialog.ToastUtils;
import app.core2.DisplayUtils;
import app.download.manager.DownloadCache;
import app.download.manager.DownloadManager2;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.SimpleFileFragment;
import app.manager.GlobalManager;
import transport.listener.GlobalListener;
import upload.listener.QueueListener;
import weltatro.account.model.WeltatroUser;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SafeBoxFragment extends SimpleFileFragment {

    /**
     * Holds the latest in-flight count load. Each loadTransportCount call replaces it, and
     * onDestroy cancels it.
     */
    public Subscription countSubscription;
    public TextView badgeView;
    /**
     * Created in onCreate with the session and type 4. loadTransportCount reads its value on an IO
     * thread.
     */
    public TransportWrapper countProvider;

    @Override
    public int getSpaceType() {
        return 4;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
            case 2000:
            case 3000:
            case 360:
                AbstractFileListFragment fileListFragment = getFileListFragment();
                if (fileListFragment != null) {
                    fileListFragment.reloadList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looked up from GlobalManager on every call, using the same type 4 that getSpaceType returns.
     */
    public final UploadJobWrapper getUploadManager() {
        return GlobalManager.getInstance().getNetworkTaskByType(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countProvider = new TransportWrapper(GlobalManager.getSession(), 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending count load so that its result is not applied after destroy.
        if (countSubscription != null) {
            countSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same listener instances added in onResume, so transfer events stop arriving
        // while the fragment is paused.
        getDownloadManager().removeStateListener(downloadListener);
        getUploadManager().removeQueueListener(uploadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every resume, then re-registers the listeners so later transfer
        // events keep it current.
        loadTransportCount();

        getDownloadManager().addStateListener(downloadListener);
        getUploadManager().addQueueListener(uploadListener);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title-bar setup is posted to the current thread's handler, so it runs in a later
        // message after onViewCreated returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TitleBarLayout titleBarLayout = (TitleBarLayout) getFileListFragment().getView().findViewById(R.id.file_title_bar);
                titleBarLayout.setTitle("保险箱");
                titleBarLayout.addRightImageButton(R.drawable.ic_sort, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SafeBoxFragment.this.onSortClick(view);
                    }
                });
                // The view is inflated against the right-button container without being attached.
                // addRightView attaches it. badgeView is first set here, and updateBadge needs
                // it non-null.
                View item = LayoutInflater.from(getContext()).inflate(R.layout.title_item_with_badge,
                        titleBarLayout.getRightButton(), false);
                badgeView = (TextView) item.findViewById(R.id.title_item_text);
                ImageView imageView = (ImageView) item.findViewById(R.id.title_item_icon);
                imageView.setImageResource(R.drawable.safebox_icon_transport);
                titleBarLayout.addRightView(item, v -> onTransportClick(v));
                titleBarLayout.showRightButton();

                titleBarLayout.setOnBackListener(v -> onBackClick(v));
            }

            // Ignores the click when the fragment is no longer attached to an activity.
            private void onTransportClick(View view) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                SafeBoxTransportActivity.start(SafeBoxFragment.this);
            }

            // A back press consumed by interceptBackPress stops here. Otherwise the activity
            // finishes, unless it is already finishing.
            private void onBackClick(View view) {
                if (interceptBackPress()) {
                    return;
                }
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    @Subscribe(
            tags = {
                    @Tag("login_success")
            }
    )
    public void onLoginSuccess(WeltatroUser user) {
        this.reload(true);
    }

    @Subscribe(
            tags = {
                    @Tag("node_refresh")
            }
    )
    public void onRefresh(Object object) {
        this.reload(false);
        Activity activity = getActivity();
        if (activity instanceof SafeBoxFileActivity) {
            ((SafeBoxFileActivity) activity).showUploadButton();
        }
    }


    public final void showToast(int s, int t) {
        FragmentActivity activity = getActivity();
        // The toast is dropped when getActivity() returns null.
        if (activity == null) {
            return;
        }

        ToastUtils.showRes(activity, s, t);
    }

    public final DownloadManager2 getDownloadManager() {
        return GlobalManager.getInstance().getSafeStoreByType(4);
    }

    @SuppressLint("SetTextI18n")
    public final void updateBadge(long count) {
        if (count < 1) {
            badgeView.setText("");
            badgeView.setVisibility(View.GONE);
        } else if (count > 99) {
            badgeView.setText("99+");
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    protected void onSortClick(View v) {
        shiftContentView(v);
    }

    public final void shiftContentView(View v) {
        // Opening the sort menu also sets the content view's right margin to 60dp. getActivity() must be
        // non-null here.
        getFileListFragment().showSortMenu(v);
        View contentView = getActivity().findViewById(R.id.content_view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.rightMargin = DisplayUtils.dp2px(v.getContext(), 60.0f);
        contentView.setLayoutParams(layoutParams);
    }

    public final GlobalListener downloadListener = new GlobalListener() {
        @Override
        public void onBegin(DownloadCache downloadCache) {
            refreshTransportCount(SafeBoxFragment.this);
            ToastUtils.showRes(getContext(), R.string.file_complete_download, downloadCache.failCount == 0 ? 4 : 1);
        }

        @Override
        public void onComplete() {
            refreshTransportCount(SafeBoxFragment.this);
            toastResource(SafeBoxFragment.this, R.string.file_start_download, 1);
        }


        @Override
        public void onCancel() {
            // Cancel only refreshes the count and shows no toast.
            refreshTransportCount(SafeBoxFragment.this);
        }
    };

    public final QueueListener uploadListener = new QueueListener() {
        @Override
        public void onQueued(UploadQueue uploadQueue) {
            refreshTransportCount(SafeBoxFragment.this);
            int instant = uploadQueue.retryCount;
            if (instant > 0) {
                toastFormatted(
                        SafeBoxFragment.this, R.string.upload_completed_with_n_instant_transport,
                        new Object[]{instant}, 4
                );
            } else {
                toastResource(SafeBoxFragment.this, R.string.upload_completed, 4);
            }
            int failed = uploadQueue.threadCount;
            if (failed > 0) {
                toastFormatted(
                        SafeBoxFragment.this, R.string.upload_failed_due_to_space_exceed, new Object[]{failed}, 2
                );
            }
        }

        @Override
        public void onCompleted() {
            refreshTransportCount(SafeBoxFragment.this);
        }

        @Override
        public void onStopped() {
            refreshTransportCount(SafeBoxFragment.this);
            toastResource(SafeBoxFragment.this, R.string.file_start_upload, 1);
        }
    };

    /**
     * Static helpers forward listener callbacks to the fragment's instance methods.
     */
    private static void toastResource(SafeBoxFragment fragment, int stringRes, int title) {
        fragment.showToast(stringRes, title);
    }

    public final void showFormattedToast(int r, Object[] values, int title) {
        FragmentActivity activity = getActivity();
        // Returns before getString runs when getActivity() returns null.
        if (activity == null) {
            return;
        }

        // values are the format arguments that getString(int, Object...) applies to the string
        // resource.
        String s = this.getString(r, values);
        ToastUtils.showWithType(activity, s, title);
    }

    private static void toastFormatted(SafeBoxFragment fragment, int r, Object[] values, int title) {
        fragment.showFormattedToast(r, values, title);
    }

    private static void refreshTransportCount(SafeBoxFragment fragment) {
        fragment.loadTransportCount();
    }

    public final void loadTransportCount() {
        // Cancels a still-running previous load, so only the newest result reaches the badge.
        if (countSubscription != null && !countSubscription.isUnsubscribed()) {
            countSubscription.unsubscribe();
        }

        // The value is read on an IO thread and delivered on the main thread, where updateBadge
        // touches views.
        countSubscription = Single.create(new Single.OnSubscribe<Long>() {
            @Override
            public void call(SingleSubscriber<? super Long> singleSubscriber) {
                singleSubscriber.onSuccess(getCountProvider(SafeBoxFragment.this).getUploadSpeed());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Long>() {
                    @Override
                    public void onSuccess(Long count) {
                        applyBadgeCount(SafeBoxFragment.this, count);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Any failure shows as a count of 0, which hides the badge.
                        applyBadgeCount(SafeBoxFragment.this, 0);
                    }
                });
    }

    private static void applyBadgeCount(SafeBoxFragment fragment, long count) {
        fragment.updateBadge(count);
    }

    private static TransportWrapper getCountProvider(SafeBoxFragment fragment) {
        return fragment.countProvider;
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

}
