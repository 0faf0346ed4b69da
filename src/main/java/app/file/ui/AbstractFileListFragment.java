/*
 * Base fragment for a paginated list of nodes in one space type, tying a FileListView, a
 * multi-select FileActionController and a FileActionDelegate together. Subclasses supply the fetch
 * through loadNodesFromServer and the menu setup through createMenuConfig, and loadNodes feeds the
 * fetch results back into the list, replacing it at offset 0 and appending otherwise. Taps flow
 * from fileListListener into selection mode, then through checkListener into opsManager, whose
 * opsListener resets the adapter and posts RxBus events. Upload results, preview edit events and
 * some activity results all reload the list; upload-driven reloads are throttled on mainHandler.
 * onCreate must run before onCreateView, which builds and caches the view once; onResume registers
 * the storage listener and onDestroy removes it.
 */
package app.file.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.folder.CreateFolderActivity;
import com.qihoo.cloudisk.function.file.viewmodel.FileListView;
import com.qihoo.cloudisk.function.main.ShareActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;

import app.fragment.BaseFragment;
import app.manager.GlobalManager;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import transport.task.TransferStats;
import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadJobWrapper;
import upload.listener.NoOpJobListener;
import upload.listener.StateListener;
import app.common.dialog.ToastUtils;
import app.cloud.client.feature.account.AccountManager;
import app.fileaction.FileActionFactory;
import app.file.action.FileActionController;
import app.fileaction.handler.FileActionDelegate;
import app.file.result.FileListResult;
import app.filelist.sort.SortDialog;
import app.common.util.Analytics;
import app.common.util.EventRouter;
import app.common.util.Preconditions;
import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import app.britelin.moremenu.MenuItemData;
import kotlin.Unit;

import java.util.List;

public abstract class AbstractFileListFragment extends BaseFragment {

    /**
     * Inflated once and kept across view recreation, so a second onCreateView returns the same
     * view and skips initialization.
     */
    public View rootView;

    /**
     * Read from the "space_type" argument; it picks the delegate, the upload queue, the menu
     * behaviour and whether paging is allowed.
     */
    public int spaceType;

    public FileListView fileListView;

    public FileActionController actionManager;

    public FileActionDelegate opsManager;

    public Context context;

    /**
     * The reload waiting on mainHandler, if any; kept so a newer schedule or onDestroy can cancel
     * it.
     */
    public Runnable pendingRefresh;

    /**
     * Bound to the main looper so delayed reloads touch views on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing "space_type" key yields 0.
        this.spaceType = getArguments().getInt("space_type");
        this.opsManager = FileActionFactory.createForFragment(this, spaceType);
        // -1 means no padding was passed, and initFileList applies it only when it is zero or
        // more.
        this.topPadding = getArguments().getInt("extras.top_padding", -1);
        opsManager.setListener(opsListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These four request codes reload the list first (1000 is the one used when the empty view
        // opens folder creation); every result is then forwarded to opsManager.
        if (requestCode == 360
                || requestCode == 1000
                || requestCode == 2000
                || requestCode == 3000) {
            reloadList();
        }
        opsManager.handleActivityResult(requestCode, resultCode, data);
    }

    public int getLayoutId() {
        return R.layout.fragment_file_list;
    }

    /**
     * Callback for operations run by opsManager; every outcome resets the adapter so checked marks
     * and pending states clear.
     */
    public final FileActionDelegate.FileActionCallback opsListener = new FileActionDelegate.FileActionCallback() {

        @Override
        public void onStart(int operation, List<NodeModel> nodes) {
            fileListView.resetAdapter();
            // Announces the operation and its nodes to other subscribers as soon as it starts.
            RxBus.get().post("TAG_FILE_ACTION_PERFORMED", FileListResult.create(operation, nodes));
            // Operation 13 additionally records a safe box move-out analytics event.
            if (operation == 13) {
                Analytics.logEvent(App.getInstance(), "safe_box_move_out");
            }
        }

        @Override
        public void onSuccess(int operation, List<NodeModel> nodes) {
            fileListView.resetAdapter();
            // Operations 4, 5, 6 and 7 post "node_refresh" on success; any other operation posts
            // nothing.
            if (operation != 4 && operation != 5) {
                if (operation == 6 || operation == 7) {
                    RxBus.get().post("node_refresh", new Object());
                }
            } else {
                RxBus.get().post("node_refresh", new Object());
            }
        }

        @Override
        public void onFailure(int operation, int errorCode, String errorMessage) {
            fileListView.resetAdapter();
        }

        @Override
        public void onCancel(int operation) {
            fileListView.resetAdapter();
        }
    };

    /**
     * Callback from the action controller's selection mode; onComplete and onCancel report the
     * remaining checked state over RxBus.
     */
    public final FileActionController.ActionListener actionListener = new FileActionController.ActionListener() {

        @Override
        public void onStart() {
            fileListView.clearSelection();
            actionManager.show();
        }

        @Override
        public void onComplete() {
            fileListView.resetAdapter();
            actionManager.resetState();
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", !fileListView.getCheckedNodeList().isEmpty());
        }

        @Override
        public void onCancel() {
            fileListView.resetAdapter();
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", !fileListView.getCheckedNodeList().isEmpty());
        }
    };

    /**
     * Page counter for load more; loadNodes resets it to 0 whenever a load starts at offset 0.
     */
    public int refreshCount = 0;

    public final FileListView.FileListener fileListListener = new FileListView.FileListener() {

        @Override
        public void onRefresh() {
            reloadList();
        }

        @Override
        public void onLoadMore() {
            // Space type 2 never pages, so load more does nothing there.
            if (spaceType == 2) return;
            // The counter is pre-incremented, so the first load more asks for offset 2000, the
            // next for 4000, each with limit 2000.
            loadNodes(false, true, ++refreshCount * 2000, 2000);
        }

        @Override
        public void onItemLongPress(NodeModel node) {
            actionManager.show();
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", !fileListView.getCheckedNodeList().isEmpty());
        }

        @Override
        public void onFolderClick(NodeModel node) {
            // Folder opening is handed to the parent fragment and ignored when the parent is not a
            // BaseFileFragment.
            if (getParentFragment() instanceof BaseFileFragment) {
                ((BaseFileFragment) getParentFragment()).openNode(node);
            }
        }

        @Override
        public void onEmptyButtonClick(int btnTypeLeft) {
            // Type 1 runs a VIP check with an expiry step and only then opens folder creation at
            // the root with request code 1000; any other type shows progress and reloads.
            if (btnTypeLeft == 1) {
                VipChecker checker = new VipChecker(context);
                checker.append(new VipExpiryStep());
                checker.start(new VoidAction() {
                    @Override
                    public void call() {
                        CreateFolderActivity.startFromFragment(AbstractFileListFragment.this,
                                2, NodeModel.ROOT_NODE, 1000);
                    }
                });
            } else {
                fileListView.showProgress();

                reloadList();
            }
        }
    };

    /**
     * Time of the last throttled reload in epoch milliseconds; 0 lets the first scheduleRefresh
     * run at once.
     */
    public long lastRefreshTime = 0L;

    /**
     * Listens on the upload queue for this space type; each backup result may trigger a throttled
     * reload.
     */
    public final StateListener storageListener = new NoOpJobListener() {
        @Override
        public void onBackupResult(UploadJobInfo task) {
            refreshIfNeeded(task);
        }
    };

    public int topPadding = -1;

    public final FileActionController.ItemClickListener checkListener = new FileActionController.ItemClickListener() {

        @Override
        public void onItemClick(int actionId, MenuItemData item) {
            // Subclasses can attach per-action data through getExtraForAction; the default is
            // null.
            Object extra = getExtraForAction(actionId);
            opsManager.handleAction(actionId, fileListView.getCheckedNodeList(), extra);
            actionManager.resetState();
            // The adapter is left untouched for action 2 and for checked menu items; all other
            // actions reset it.
            if (actionId != 2 && !item.checked) {
                fileListView.resetAdapter();
            }
            // Selection ends after any menu action, so the checked state is posted as false
            // regardless of the result.
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", false);
        }
    };

    private void onSortClicked(View sortView, View hostView) {
        showSortMenu(sortView);
    }

    private void onSortSelected(int sortType) {
        // Sort type is saved only when the settings exist; the list reloads either way.
        if (GlobalManager.getSession().settings != null) {
            GlobalManager.getSession().settings.setSortMode(sortType);
        }
        reloadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initFileList must run before initController because the controller's listeners use
        // fileListView.
        initFileList();
        initController();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        getStorage().removeStateListener(storageListener);
        // Cancels a delayed reload so it cannot touch the list after destruction.
        if (pendingRefresh != null) {
            mainHandler.removeCallbacks(pendingRefresh);
        }
        if (fileListView != null) {
            fileListView.clearChecked();
        }
    }

    public final void refreshIfNeeded(UploadJobInfo jobInfo) {
        try {
            // Skipped while the list reports status 1; the subclass hook decides whether the job
            // affects this list, and any exception is caught and printed.
            if ((fileListView.getCurrentStatus() != 1) && handleFileChanged(jobInfo)) {
                scheduleRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadList() {
        // Full reload from offset 0 with the default page size of 2000 and no loading indicator.
        loadNodes(false, true, 0, 2000);
    }

    public final void loadNodes(final boolean showLoading, boolean fromCache, final int offset, int limit) {
        // A first-page load restarts paging so the next load more asks for offset 2000 again.
        if (offset == 0) {
            refreshCount = 0;
            fileListView.hideLoading();
        }
        loadNodesFromServer(new NodeListener() {
            @Override
            public boolean shouldRetry(int errorCode, String errorMessage) {
                fileListView.stopRefreshing();
                if (TextUtils.isEmpty(errorMessage)) {
                    // An empty server message is replaced with a fallback that includes the error
                    // code.
                    errorMessage = "未知错误 " + errorCode;
                }
                // Codes 32050 and 32052 show a buy button opening a pay page when auto-renew is
                // on, and a retry view with the expired-member text when it is off; the two codes
                // open different pages.
                if (errorCode == 32050) {
                    if (AccountManager.getInstance().isAutoRenew()) {
                        fileListView.showError(errorMessage, R.string.buy_package, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PayWebViewActivity.launch(getContext(), "https://cloud.example/mapp/buy/mtype/ecs_android");
                            }
                        });
                    } else {
                        fileListView.showRetryError(getString(R.string.company_vip_expire_member));
                    }
                } else if (errorCode == 32052) {
                    if (AccountManager.getInstance().isAutoRenew()) {
                        fileListView.showError(errorMessage, R.string.buy_package, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PayWebViewActivity.launch(getContext(), "https://cloud.example/mapp/goon/mtype/ecs_android");
                            }
                        });
                    } else {
                        fileListView.showRetryError(getString(R.string.company_vip_expire_member));
                    }
                } else if (fileListView.getAllItemCount() <= 0) {
                    fileListView.showRetryError(errorMessage);
                } else {
                    ToastUtils.showErrorText(getContext(), errorMessage);
                }
                return true;
            }

            @Override
            public void onNodesLoaded(List<NodeModel> nodeList) {
                fileListView.stopRefreshing();
                // Pages after the first are appended; offset 0 replaces the whole list.
                if (offset > 0) {
                    fileListView.appendNodes(nodeList);
                } else {
                    fileListView.setNodeList(nodeList);
                }
            }

            @Override
            public void onComplete() {
                if (showLoading) {
                    fileListView.showProgress();
                }
            }

            @Override
            public void onNodesRefreshed(List<NodeModel> nodeList) {
                // Refreshed data only replaces a first-page load, so later pages are not
                // overwritten.
                if (offset > 0) return;
                fileListView.setNodeList(nodeList);
            }
        }, fromCache, offset, limit);
    }

    public void reloadList(boolean fromCache) {
        // The boolean fills the showLoading slot, and the fetch uses fromCache false.
        loadNodes(fromCache, false, 0, 2000);
    }

    public void resetFileList() {
        if (fileListView != null) {
            fileListView.refreshToTop();
        }
    }

    public void showSortMenu(View anchorView) {
        int currentSortType = GlobalManager.getSession().settings != null
                ? GlobalManager.getSession().settings.getSortMode()
                : 4;
        SortDialog sortDialog = new SortDialog(getActivity(), anchorView, sortType -> onSortSelected(sortType), currentSortType
        );
        sortDialog.show();
    }

    public final UploadJobWrapper getStorage() {
        // The upload job wrapper for this space type; storageListener is added to and removed from
        // it.
        return GlobalManager.getInstance().getNetworkTaskByType(spaceType);
    }

    @Override
    public boolean interceptBackPress() {
        // With items checked, this leaves selection mode and returns the result of
        // actionManager.onBackPressed().
        if (hasCheckedItems()) {
            return handleBack();
        } else {
            return super.interceptBackPress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getStorage().addStateListener(storageListener);
        fileListView.resetChecked();

        new EventRouter(EventRouter.StatsEvent.EditFile).subscribe(this::editFileAction);
        new EventRouter(EventRouter.StatsEvent.MoveFileInPreview).subscribe(this::moveFileAction);
        new EventRouter(EventRouter.StatsEvent.DeleteFileInPreview).subscribe(this::deleteFileAction);
        new EventRouter(EventRouter.StatsEvent.RenameFileInPreview).subscribe(this::renameFileAction);
        new EventRouter(EventRouter.StatsEvent.FileToSafeBoxInPreview).subscribe(this::toSafeBoxAction);
        new EventRouter(EventRouter.StatsEvent.FileFromSafeBoxInPreview).subscribe(this::fromSafeBoxAction);
    }

    /**
     * Returns null to satisfy the Kotlin Unit signature expected by EventRouter.subscribe.
     */
    private Unit editFileAction() {
        reloadList();
        return null;
    }

    private Unit moveFileAction() {
        reloadList();
        return null;
    }

    private Unit deleteFileAction() {
        reloadList();
        return null;
    }

    private Unit renameFileAction() {
        reloadList();
        return null;
    }

    private Unit toSafeBoxAction() {
        reloadList();
        return null;
    }

    private Unit fromSafeBoxAction() {
        reloadList();
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts with a reload whose first argument is true.
        reloadList(true);
    }

    @Override
    public boolean isAlive() {
        // True only while attached, not detached, and holding both a view and an activity.
        return isAdded() && !isDetached() && getView() != null && getActivity() != null;
    }

    public boolean hasCheckedItems() {
        // Requires the fragment to be resumed and both views built, so back presses before setup
        // never enter selection handling.
        return isResumed() && fileListView != null && actionManager != null && fileListView.getCheckedCount() > 0;
    }

    public boolean handleBack() {
        fileListView.resetAdapter();
        // Hosts of these three activity types get their upload button back when selection mode
        // ends.
        if (getActivity() instanceof SafeBoxFileActivity) {
            ((SafeBoxFileActivity) getActivity()).showUploadButton();
        } else if (getActivity() instanceof ShareActivity) {
            ((ShareActivity) getActivity()).showUploadButton();
        } else if (getActivity() instanceof SearchJump2FolderActivity) {
            ((SearchJump2FolderActivity) getActivity()).showUploadButton();
        }
        return actionManager.onBackPressed();
    }

    public int getSpaceType() {
        return spaceType;
    }

    public final void initController() {
        // checkListener receives menu taps; the subclass menu config decides which actions appear.
        FileActionController.Builder builder = new FileActionController.Builder(getActivity(), checkListener);
        builder.setSelectionSource(createMenuConfig());
        builder.setActionListener(actionListener);
        actionManager = builder.build();
    }

    public final void initFileList() {
        this.context = getContext();
        // The layout's root may itself be the FileListView; otherwise it must contain one with id
        // file_view.
        if (rootView instanceof FileListView) {
            this.fileListView = (FileListView) rootView;
        } else {
            this.fileListView = rootView.findViewById(R.id.file_view);
        }
        Preconditions.checkNotNull(fileListView, "custom layout must contains a FileListView with id R.id.file_view");
        // init must receive the space type before the listeners are attached.
        fileListView.init(getSpaceType());
        fileListView.setFileListener(fileListListener);
        fileListView.setViewListener(getViewListener());
        if (topPadding >= 0) {
            fileListView.setRecyclerViewPaddingTop(topPadding);
        }
        // Space type 4 uses the safe box empty text.
        if (spaceType == 4) {
            fileListView.setEmptyMessage(getString(R.string.safe_box_empty));
        }
        // The layout must contain btnSort, since the result is used without a null check.
        View sortButton = rootView.findViewById(R.id.btnSort);
        sortButton.setOnClickListener(view -> onSortClicked(sortButton, view));
    }

    /**
     * Hook for subclasses; the default passes no view listener to the list.
     */
    public FileListView.ViewListener getViewListener() {
        return null;
    }

    public Object getExtraForAction(int actionId) {
        return null;
    }

    public abstract void loadNodesFromServer(NodeListener listener, boolean fromCache, int offset, int limit);

    public abstract FileActionController.SelectionSource createMenuConfig();

    /**
     * Default returns false, so upload results reload the list only in subclasses that override
     * this.
     */
    public boolean handleFileChanged(UploadJobInfo jobInfo) {
        return false;
    }

    /**
     * Throttles reloads: a reload within 3 seconds of the last one is delayed by 3 seconds, and
     * each new call cancels the one still waiting. Example: a reload at t=0, a call at t=1s is
     * posted for t=4s, and a call at t=2s replaces it and runs at t=5s.
     */
    public final void scheduleRefresh() {
        if (pendingRefresh != null) {
            mainHandler.removeCallbacks(pendingRefresh);
        }
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                // The time is stamped when the reload actually runs, not when it was scheduled.
                lastRefreshTime = System.currentTimeMillis();
                loadNodes(false, canCreateMore(), 0, 2000);
            }
        };
        //如果当前时间和上次刷新时间相比，小于3秒，那么延时3秒
        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) < 3000L) {
            mainHandler.postDelayed(pendingRefresh, 3000L);
        } else {
            pendingRefresh.run();
        }
    }

    /**
     * True unless the upload queue for this space type has failures while still running; any
     * exception, such as a missing queue, gives false. The result is passed to loadNodes as its
     * fromCache argument.
     */
    public final boolean canCreateMore() {
        boolean canUse = false;
        try {
            final TransferStats stats = GlobalManager.getInstance().getNetworkTaskByType(spaceType).getQueue();
            canUse = !(stats.failCount > 0 && stats.running);
        } catch (Exception e) {
        }
        return canUse;
    }
}
