/*
 * Base fragment that shows a paged list of file nodes and ties row selection, a bottom action menu
 * and upload progress to list reloads. Subclasses supply the data through fetchNodes and the
 * menu's selection source, and loadNodes wraps each fetch in a listener that replaces, appends to
 * or shows an error on the FileListView. The ActionHandler and the menu report back through
 * listeners that reset the selection and post RxBus events. Activity results, sort changes and
 * completed preview actions call refresh, while upload updates go through a throttled reload.
 */
package com.qihoo.cloudisk.function.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseFragment;
import com.qihoo.cloudisk.folder.CreateFolderActivity;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.action.ActionFactory;
import com.qihoo.cloudisk.function.action2.ActionHandler;
import com.qihoo.cloudisk.function.filemenu.FileActionMenu;
import com.qihoo.cloudisk.function.file.result.FilterResult;
import com.qihoo.cloudisk.function.file.sort.SortDialog;
import com.qihoo.cloudisk.function.file.viewmodel.FileListView;
import com.qihoo.cloudisk.function.main.ShareActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.safebox.filelist.SafeBoxFileActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadClient;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadJobListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadListenerAdapter;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeListListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.EverDid;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.utils.vipgate.VipChecker;
import com.qihoo.cloudisk.utils.vipgate.VipExpireHandler;
import com.qihoo.cloudisk.utils.vipgate.VoidCallback;
import com.qihoo.cloudisk.widget.menu.MenuItem2;

import java.util.List;

import kotlin.Unit;

public abstract class BaseFileListFragment extends BaseFragment {
    protected FileListView listView;
    protected FileActionMenu presenter;
    protected View rootView;
    protected Context context;
    /**
     * Posts to the main thread, so the delayed upload refresh touches the list on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once from the arguments; it picks the action handler, the uploader and the list mode.
     * Space type 2 disables load-more and 4 sets the safe-box empty text.
     */
    private int spaceType;

    private ActionHandler fileOperator;
    /**
     * Every outcome resets the list's selection. Success on actions 4 to 7 also posts
     * node_refresh, and completion posts TAG_FILE_ACTION_PERFORMED with the action and its nodes.
     */
    private final ActionHandler.Listener operationListener = new ActionHandler.Listener() {
        @Override
        public void onSuccess(int action, List<NodeModel> nodes) {
            listView.reset();
            if (action == 4 || action == 5) {
                RxBus.get().post("node_refresh", new Object());
            } else if (action == 6 || action == 7) {
                RxBus.get().post("node_refresh", new Object());
            }
        }

        @Override
        public void onCancel(int action) {
            listView.reset();
        }

        @Override
        public void onError(int action, int errorCode, String errorMessage) {
            listView.reset();
        }

        @Override
        public void onDone(int action, List<NodeModel> nodes) {
            listView.reset();
            RxBus.get().post("TAG_FILE_ACTION_PERFORMED", FilterResult.of(action, nodes));
            if (action == 13) {
                StatHelper.recordEvent(App.getInstance(), "safe_box_move_out");
            }
        }
    };

    private final FileActionMenu.MenuCallback presenterListener = new FileActionMenu.MenuCallback() {
        @Override
        public void onAction() {
            listView.reset();
            // Posts whether any node is still checked after the reset, so subscribers can update
            // their check-state UI.
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", !listView.getCheckedNodeList().isEmpty());
        }

        @Override
        public void onCancel() {
            // Select-all on the toolbar: the selection state is set and the menu stays showing.
            listView.clearSelectionState();
            presenter.show();
        }

        @Override
        public void onDismiss() {
            listView.reset();
            presenter.hide();
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", !listView.getCheckedNodeList().isEmpty());
        }
    };

    /**
     * Counts the load-more pages fetched since the last offset-zero load; loadNodes sets it back
     * to 0 whenever offset is 0.
     */
    private int refreshCount = 0;
    private final FileListView.FileActionListener fileListener = new FileListView.FileActionListener() {
        @Override
        public void onOpenFolder(NodeModel node) {
            if (getParentFragment() instanceof BaseFileFragment) {
                ((BaseFileFragment) getParentFragment()).openNode(node);
            }
        }

        @Override
        public void onItemLongClick(NodeModel node) {
            presenter.show();
            RxBus.get().post("TAG_CHECK_STATE_CHANGE", !listView.getCheckedNodeList().isEmpty());
        }

        @Override
        public void onEmptyAction(int action) {
            // Action 1 opens folder creation behind the VIP check; that activity returns with
            // request code 1000, which onActivityResult turns into a refresh.
            if (action == 1) {
                new VipChecker(context)
                        .addHandler(new VipExpireHandler())
                        .start(new VoidCallback() {
                            @Override
                            public void call() {
                                CreateFolderActivity.start(BaseFileListFragment.this,
                                        2,
                                        NodeModel.ROOT_NODE,
                                        1000);
                            }
                        });
            } else {
                // Any other empty-view action ends the pull indicator and reloads from the
                // network.
                listView.onRefreshComplete();
                refresh();
            }
        }

        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onLoadMore() {
            // Space type 2 loads in one batch, so paging is skipped there.
            if (spaceType == 2) return;

            // Pages have 2000 items: the first load-more gives refreshCount 1 and offset 2000, and
            // the second gives offset 4000.
            refreshCount++;
            loadNodes(false, true, refreshCount * 2000, 2000);
        }
    };
    private long lastUploadTime = 0L;
    private final UploadJobListener uploadListener = new UploadListenerAdapter() {
        @Override
        public void onJobInfo(UploadJobInfo info) {
            BaseFileListFragment.this.onUploadJobUpdated(info);
        }
    };

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.fragment_file_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments; a missing space_type reads as 0, and a topPadding of -1
        // means keep the layout's padding.
        spaceType = getArguments().getInt("space_type");
        fileOperator = ActionFactory.createHandler(this, spaceType);
        topPadding = getArguments().getInt("extras.top_padding", -1);
        // The listener is attached before any action can run, so no result goes unreported.
        fileOperator.setListener(operationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view destruction. It is detached from its old parent
        // before being returned, so initView and initPresenter run only once for each fragment
        // instance.
        if (rootView != null) {
            ViewParent viewParent = rootView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(getLayoutRes(), container, false);
        initView();
        initPresenter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including a reused view; refreshing=true makes onClear end
        // the pull indicator, and isFromNet is false.
        reload(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes trigger a refresh, but the action handler still receives every
        // result, including these.
        if (requestCode == 360
                || requestCode == 1000
                || requestCode == 2000
                || requestCode == 3000) {
            refresh();
        }
        fileOperator.handleActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        context = getContext();
        // A subclass layout may use the FileListView itself as its root instead of nesting it
        // under R.id.file_view.
        if (rootView instanceof FileListView)
            //noinspection ConstantConditions
            this.listView = (FileListView) rootView;
        else
            this.listView = rootView.findViewById(R.id.file_view);
        Preconditions.checkNotNull(listView, "custom layout must contains a FileListView with id R.id.file_view");

        listView.init(getSpaceType());
        listView.setFileListener(fileListener);
        listView.setViewListener(createViewListener());

        if (topPadding >= 0) listView.setRecyclerViewPaddingTop(topPadding);

        if (spaceType == 4)
            listView.setEmptyMessage(getString(R.string.safe_box_empty));

        // The layout must also contain R.id.btnSort, or this call throws a NullPointerException.
        rootView.findViewById(R.id.btnSort).setOnClickListener(v -> showSortMenu(v));
    }

    private void initPresenter() {
        // menuListener is declared further down, but field initializers run at construction, so it
        // is already set when onCreateView reaches this point.
        presenter = new FileActionMenu.Builder(getActivity(), menuListener)
                .setSelectionSource(createMenuModel())
                .setCallback(presenterListener)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUploadManager().addObserver(uploadListener);

        listView.checkAll();
        // Each check is given a callback that refreshes the list, so changes made in preview
        // screens appear once this fragment resumes.
        new EverDid(EverDid.EverAction.EditFile)
                .runIfCompleted(this::onEditFileDone);
        new EverDid(EverDid.EverAction.MoveFileInPreview)
                .runIfCompleted(this::onMoveFileDone);

        new EverDid(EverDid.EverAction.DeleteFileInPreview)
                .runIfCompleted(this::onDeleteFileDone);

        new EverDid(EverDid.EverAction.RenameFileInPreview)
                .runIfCompleted(this::onRenameFileDone);

        new EverDid(EverDid.EverAction.FileToSafeBoxInPreview)
                .runIfCompleted(this::onFileToSafeBoxDone);

        new EverDid(EverDid.EverAction.FileFromSafeBoxInPreview)
                .runIfCompleted(this::onFileFromSafeBoxDone);

    }

    /**
     * Each of these handlers refreshes the list; the Unit return type lets them be passed as
     * Kotlin function references.
     */
    private Unit onEditFileDone() {
        refresh();
        return null;
    }

    private Unit onMoveFileDone() {
        refresh();
        return null;
    }

    private Unit onDeleteFileDone() {
        refresh();
        return null;
    }

    private Unit onRenameFileDone() {
        refresh();
        return null;
    }


    private Unit onFileToSafeBoxDone() {
        refresh();
        return null;
    }

    private Unit onFileFromSafeBoxDone() {
        refresh();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getUploadManager().removeObserver(uploadListener);
        if (listView != null) {
            listView.uncheckAll();
        }
    }

    private UploadClient getUploadManager() {
        return GlobalManager.getInstance().getUploader(spaceType);
    }

    /**
     * Updates are dropped while the list status is 1 or when isUploadRelevant rejects the job,
     * which the base class always does. Exceptions are caught and printed, so an upload callback
     * cannot crash the fragment.
     */
    private void onUploadJobUpdated(UploadJobInfo info) {
        try {
            if (listView.getCurrentStatus() == 1) {
                return;
            }

            if (!isUploadRelevant(info)) {
                return;
            }

            scheduleRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttles reloads: any pending run is cancelled, then the reload runs now if at least 3000
     * ms have passed since the last upload reload, otherwise 3000 ms later. For example, an update
     * at t=0 runs at once, one at t=1000 is scheduled for t=4000, and one at t=2000 replaces it
     * with a run at t=5000.
     */
    private void scheduleRefresh() {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                lastUploadTime = System.currentTimeMillis();
                // The fetch goes to the network only once the upload queue is idle; during uploads
                // isFromNet is false.
                loadNodes(false, isUploadIdle(), 0, 2000);
            }
        };

        // Upload job updated too fast, force to refresh only every 3 secs
        long delta = Math.abs(System.currentTimeMillis() - lastUploadTime);
        if (delta < 3000) {
            handler.postDelayed(refreshTask, 3000);
        } else {
            refreshTask.run();
        }
    }

    /**
     * The queue counts as busy only when it holds files and is running. Any exception, such as a
     * missing uploader, returns false, which treats uploads as busy.
     */
    private boolean isUploadIdle() {
        try {
            UploadTaskQueue queue = GlobalManager.getInstance().getUploader(spaceType).getQueue();
            return !(queue.fileCount > 0 && queue.running);
        } catch (Exception e) {
            // ignored
        }
        return false;
    }

    private Runnable refreshTask;
    private int topPadding = -1;

    /**
     * Loads the first page of 2000 without going to the network; refresh=true only controls
     * whether onClear ends the pull indicator.
     */
    protected void reload(boolean refresh) {
        loadNodes(refresh, false, 0, 2000);
    }

    //当显示checkbox时，拦截返回键
    @Override
    public boolean interceptBackPress() {
        if (hasCheckedItems()) {
            return handleCheckedBack();
        } else {
            return super.interceptBackPress();
        }
    }

    /**
     * Clears the selection, shows the upload button again on the host activities that have one,
     * and then returns whatever the menu returns for the back press.
     */
    public boolean handleCheckedBack() {
        listView.reset();
        if (getActivity() instanceof SafeBoxFileActivity) {
            ((SafeBoxFileActivity) getActivity()).showUploadButton();
        } else if (getActivity() instanceof ShareActivity) {
            ((ShareActivity) getActivity()).showUploadButton();
        } else if (getActivity() instanceof SearchJump2FolderActivity) {
            ((SearchJump2FolderActivity) getActivity()).getDownloadHelper();
        }
        return presenter.handleBackPress();
    }

    public boolean hasCheckedItems() {
        // Counts as a selection only while the fragment is resumed and both the list and the menu
        // exist, so a back press before setup falls through to the default.
        return isResumed() &&
                listView != null &&
                presenter != null &&
                listView.getCheckedCount() > 0;
    }

    protected abstract FileActionMenu.SelectionSource createMenuModel();

    /**
     * Returning null passes no view listener to the list; subclasses override this to get view
     * events.
     */
    protected FileListView.ViewListener createViewListener() {
        return null;
    }

    public int getSpaceType() {
        return spaceType;
    }

    /**
     * Defaults to false, so only subclasses that override this reload on upload progress.
     */
    protected boolean isUploadRelevant(UploadJobInfo info) {
        return false;
    }

    /**
     * Whatever this returns is handed to the action handler together with the checked nodes; null
     * means the action takes no extra.
     */
    protected Object getExtraForAction(int action) {
        return null;
    }

    /**
     * Reloads the first page of 2000 from the network, without the pull-to-refresh completion of
     * reload(true).
     */
    public void refresh() {
        loadNodes(false, true, 0, 2000);
    }

    public void clearListState() {
        if (listView != null) {
            listView.scrollToTop();
        }
    }

    /**
     * An offset of 0 starts a new listing: the page count and the load-more state are reset before
     * the fetch.
     */
    private void loadNodes(final boolean refreshing, boolean isFromNet, int offset, int limit) {
        if (offset == 0) {
            refreshCount = 0;
            listView.finishLoadMore();
        }
        NodeListListener nodeListListener = new NodeListListener() {
            @Override
            public void onNodesLoaded(List<NodeModel> nodes) {
                // A full load is applied only to the first page; later pages arrive through
                // onNodesAdded.
                if (offset > 0) return;
                listView.setNodeList(nodes);
            }

            @Override
            public void onClear() {
                if (refreshing) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onNodesAdded(List<NodeModel> nodes) {
                // Later pages are appended so earlier rows stay put, while a first page replaces
                // the whole list.
                listView.cancelRefresh();
                if (offset > 0) {
                    listView.appendNodes(nodes);
                } else {
                    listView.setNodeList(nodes);
                }
            }

            @Override
            public boolean onError(int errno, String errmsg) {
                listView.cancelRefresh();

                // An empty message is replaced with generic text followed by the errno, so the
                // user always sees something.
                if (TextUtils.isEmpty(errmsg)) {
                    errmsg = "未知错误 " + errno;
                }
                // For errors 32050 and 32052, an admin sees the message with a buy-package button
                // that opens a payment page, and other members see a fixed expiry message instead.
                if (errno == 32050) {
                    if (AccountManager.getInstance().isAdmin()) {
                        listView.showStatus(errmsg, R.string.buy_package, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PayWebViewActivity.start(BaseFileListFragment.this.getContext(), "https://cloud.example/mapp/buy/mtype/ecs_android");
                            }
                        });
                    } else {
                        listView.showError(BaseFileListFragment.this.getString(R.string.company_vip_expire_member));
                    }

                } else if (errno == 32052) {
                    if (AccountManager.getInstance().isAdmin()) {
                        listView.showStatus(errmsg, R.string.buy_package, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PayWebViewActivity.start(BaseFileListFragment.this.getContext(), "https://cloud.example/mapp/goon/mtype/ecs_android");
                            }
                        });
                    } else {
                        listView.showError(BaseFileListFragment.this.getString(R.string.company_vip_expire_member));
                    }
                } else {
                    // With no rows the error fills the list; otherwise a toast is shown so the
                    // rows already loaded stay visible.
                    if (listView.getAllItemCount() <= 0) {
                        //没数据展示空view 其他toast 提示
                        listView.showError(errmsg);

                    } else {
                        ToastUtils.showErrorToast(BaseFileListFragment.this.getContext(), errmsg);
                    }
                }
                return true;
            }
        };

        fetchNodes(nodeListListener, isFromNet, offset, limit);
    }

    /**
     * Implementations must report through the given listener, since paging, replacement and errors
     * all depend on its callbacks.
     */
    protected abstract void fetchNodes(NodeListListener listListener, boolean isFromNet, int offset, int limit);

    @Override
    public boolean isActive() {
        return isAdded() && !isDetached() && getView() != null && getActivity() != null;
    }

    public void showSortMenu(View v) {
        // Falls back to sort type 4 when the SDK has no preferences object.
        int type = GlobalManager.getSdkContext().preferences != null ? GlobalManager.getSdkContext().preferences.getSortType() : 4;
        SortDialog sortDialog = new SortDialog(getActivity(), v, selected -> {
            onSortChanged(selected);
        }, type);
        sortDialog.show();
    }

    /**
     * The choice is saved before the refresh, so fetchNodes can read the new order.
     */
    private void onSortChanged(int type) {
        if (GlobalManager.getSdkContext().preferences != null) {
            GlobalManager.getSdkContext().preferences.setSortType(type);
        }
        refresh();
    }

    /**
     * Applies the tapped action to the checked nodes with any subclass extra, then hides the menu.
     * The selection is kept for action 2 and for items that open a submenu, and check-state
     * listeners are told that nothing is selected.
     */
    private final FileActionMenu.ItemClickListener menuListener = new FileActionMenu.ItemClickListener() {
        @Override
        public void onItemClick(int action, MenuItem2 item) {
            final Object extra = getExtraForAction(action);

            final List<NodeModel> checkedNodeList = listView.getCheckedNodeList();
            fileOperator.handle(action, checkedNodeList, extra);

            presenter.hide();
            if (action != 2 && !item.hasSubMenu) {
                listView.reset();
            }

            RxBus.get().post("TAG_CHECK_STATE_CHANGE", false);
        }
    };
}
