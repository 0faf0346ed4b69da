/*
 * Pairs a file list with pull-to-refresh, paged loading and a status view for loading, empty,
 * error and content states. The constructor inflates the views. init(viewMode) must then be called
 * exactly once before any data or state method, because it creates the adapter and loadMoreHelper.
 * The host pushes data with setNodeList and appendNodes. It receives refresh, load-more, click and
 * empty-button events through FileListener, and state changes through ViewListener. Each state
 * method clears or rebuilds the adapter items and then calls checkLoadMore, so the paging helper
 * always sees the current item count. setCurrentNode should come before setNodeList when the
 * category header matters.
 */
package com.qihoo.cloudisk.function.file.viewmodel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.MultiStatusView;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.FileListAdapter;
import d.j.c.n.l.preview.PreviewLauncher;
import weltatro.account.model.UserDetail;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.PagedRecyclerHelper;
import app.common.util.Preconditions;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class FileListView extends FrameLayout {
    /**
     * A pull-to-refresh gesture ends in fileListener.onRefresh, through onRefresh, which does
     * nothing when no listener is set.
     */
    public final RefreshingListenerAdapter refreshListener = new RefreshingListenerAdapter() {
        @Override
        public void onRefreshing() {
            onRefresh();
        }
    };

    public final PagedRecyclerHelper.OnLoadMoreListener scrollListener = new PagedRecyclerHelper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            FileListView.this.onLoadMore();
        }
    };

    /**
     * Item clicks are routed by node kind. A null node is ignored.
     */
    public final FileListAdapter.ItemClickListener itemListener = new FileListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, NodeModel nodeModel, int position) {
            if (nodeModel == null) {
                return;
            }
            if (nodeModel.isDir()) {
                fileListener.onFolderClick(nodeModel);
            } else {
                // The PreviewLauncher is created on the first file click with the current viewMode
                // and then reused. It receives the adapter's whole data list, so the preview can
                // move between items.
                if (operationHelper == null) {
                    operationHelper = new PreviewLauncher(viewMode);
                }
                operationHelper.start(context, nodeModel, adapter.getDataList());
            }
        }

        @Override
        public void onCheckClick(View v, NodeModel nodeModel, int position) {
            // A tap on the check control is reported as a long press.
            fileListener.onItemLongPress(nodeModel);
        }
    };

    public interface FileListener {
        void onRefresh();

        void onLoadMore();

        void onItemLongPress(NodeModel nodeModel);

        void onFolderClick(NodeModel nodeModel);

        void onEmptyButtonClick(int type);

    }

    public interface ViewListener {
        void onLoading();

        void onEmpty();

        void onContentShown();

        void onError();
    }

    /**
     * Used only by the non-share empty view. setEmptyMessage replaces it, and the change takes
     * effect the next time showEmptyState runs.
     */
    public CharSequence emptyMessage = "文件夹是空的，快上传文件吧";
    public int viewMode;
    /**
     * Guards against re-entry. If a ViewListener callback changes the state again, the nested
     * change updates the view but sends no second notification.
     */
    public boolean isNotifying = false;
    public Context context;
    public SmoothRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PagedRecyclerHelper loadMoreHelper;
    public MultiStatusView statusView;
    public FileListAdapter adapter;
    public ViewListener viewListener;
    public FileListener fileListener;
    public PreviewLauncher operationHelper;

    /**
     * Read by updateNodes to decide whether to insert the category header, and by showEmptyState
     * for its root check.
     */
    public NodeModel currentNode;

    public FileListView(Context context) {
        this(context, null);
    }

    public FileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor, the constructor returns early and leaves context and every view
        // field null.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        initViews();
    }

    public void resetAdapter() {
        adapter.clearSelection();
        loadMoreHelper.checkLoadMore();
    }

    public void clearChecked() {
        adapter.unregisterDownloadListener();
    }

    /**
     * The header node counts as an item in the adapter, so the count here excludes it. For
     * example, the header plus 3 nodes gives an adapter count of 4 and a result of 3. The header
     * alone gives 0.
     */
    public int getAllItemCount() {
        if (adapter.getItemCount() == 0) {
            return 0;
        }
        // The category header (view type 6) is not counted
        int specialCount = 0;
        if (adapter.getDataItem(0).viewType == 6) {
            specialCount = 1;
        }
        return adapter.getItemCount() - specialCount;
    }

    public int getCheckedCount() {
        return adapter.getSelectedCount();
    }

    public ArrayList<NodeModel> getCheckedNodeList() {
        return adapter.getSelectedNodeList();
    }

    public int getCurrentStatus() {
        return statusView.getCurrentStatus();
    }

    public MultiStatusView getStatusView() {
        return statusView;
    }

    /**
     * Appends a page without clearing the list. An empty page returns early inside updateNodes.
     */
    public void appendNodes(List<NodeModel> list) {
        updateNodes(list, true);
        // A page with fewer than 2000 nodes calls showLoading on the helper. 2000 is the same
        // number that init passes as the preload threshold.
        if (list.size() < 2000) {
            loadMoreHelper.showLoading();
        }
    }

    public void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete(false);
        }
    }

    public void clearSelection() {
        adapter.fillSelectedNodes();
        loadMoreHelper.checkLoadMore();
    }

    /**
     * Looks for an exact filePath match, so the header's fake path also counts when the header is
     * present. Any exception while copying or comparing is printed, and the result is false.
     */
    public boolean containsPath(String path) {
        try {
            ArrayList<MultiTypeAdapter.DataItem<NodeModel>> items = new ArrayList<>(adapter.getItems());
            for (MultiTypeAdapter.DataItem<NodeModel> item : items) {
                if (item.data.filePath.equals(path)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The fake path is checked first, so the header is always type 6. For example, a directory in
     * mode 2 is type 5, a directory in mode 3 is type 4 and any other directory is type 3. A file
     * in mode 3 is type 2, and every other file is type 1.
     */
    public int getViewType(NodeModel nodeModel) {
        if (nodeModel.filePath.equals("fake_file_category_path")) {
            return 6;
        } else if (nodeModel.isDir() && viewMode == 2) {
            return 5;
        } else if (nodeModel.isDir() && viewMode == 3) {
            return 4;
        } else if (nodeModel.isDir()) {
            return 3;
        } else if (viewMode == 3) {
            return 2;
        }
        return 1;
    }

    public void hideLoading() {
        loadMoreHelper.showLoading();
    }

    public void init(int viewMode) {
        // A second call throws from checkState with the message "inited", because adapter is no
        // longer null.
        Preconditions.checkState(adapter == null, "inited");
        this.viewMode = viewMode;
        adapter = new FileListAdapter(context, viewMode);
        int[] viewTypes = adapter.getViewTypes();
        for (int type : viewTypes) {
            // Each view type the adapter reports may keep up to 10 recycled views in the pool.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(type, 10);
        }
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.setRecyclerView(recyclerView);
        builder.setDataAdapter(adapter);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.enablePaging();
        // Paging is vertical with a preload threshold of 2000. Load-more events go through
        // scrollListener to fileListener.onLoadMore.
        builder.setPreloadThreshold(2000);
        builder.setLoadMoreListener(scrollListener);
        loadMoreHelper = builder.build(context);
        // Selection changes are reported to the paging helper, and clicks go to itemListener.
        adapter.setSelectionListener(loadMoreHelper);
        adapter.setClickListener(itemListener);
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.file_view, this);
        refreshLayout = (SmoothRefreshLayout) findViewById(R.id.file_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        statusView = (MultiStatusView) findViewById(R.id.file_view_mv);
        recyclerView = (RecyclerView) findViewById(R.id.file_view_rv);
    }

    public final void onLoadMore() {
        if (fileListener != null) {
            fileListener.onLoadMore();
        }
    }

    public final void onRefresh() {
        if (fileListener != null) {
            fileListener.onRefresh();
        }
    }

    public void resetChecked() {
        adapter.registerDownloadListener();
    }

    public void setCurrentNode(NodeModel node) {
        this.currentNode = node;
    }

    public void setEmptyMessage(CharSequence msg) {
        this.emptyMessage = msg;
    }

    public void setFileListener(FileListener listener) {
        fileListener = listener;
    }

    public void setNodeList(List<NodeModel> list) {
        updateNodes(list, false);
    }

    /**
     * With clipToPadding off, list items scroll through the new top padding instead of being cut
     * off at it.
     */
    public void setRecyclerViewPaddingTop(int top) {
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                top,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void refreshToTop() {
        refreshLayout.autoRefresh();
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * In replace mode the items are cleared and, at path "/" in view mode 1, the header node is
     * inserted first. In append mode an empty list returns before anything changes, including the
     * status view. For example, replacing at the root with an empty list adds only the header.
     * getAllItemCount is then 0, so showEmptyState runs and clears the header again.
     */
    public final void updateNodes(List<NodeModel> list, boolean append) {
        boolean isAppend = append;
        if (!isAppend) {
            adapter.clearItems();
            // The root of the document list starts with the category header
            if (currentNode != null && "/".equals(currentNode.filePath) && viewMode == 1) {
                NodeModel fakeNode = new NodeModel();
                fakeNode.filePath = "fake_file_category_path";
                adapter.addTypedItem(getViewType(fakeNode), fakeNode);
            }
        } else if (list.size() <= 0) {
            return;
        }
        for (NodeModel nodeModel : list) {
            adapter.addTypedItem(getViewType(nodeModel), nodeModel);
        }
        loadMoreHelper.checkLoadMore();
        if (getAllItemCount() > 0) {
            notifyContentShown();
        } else {
            showEmptyState();
        }
    }

    public void notifyContentShown() {
        statusView.showContent();
        // Only the content notification is guarded. statusView.showContent runs even during a
        // nested call.
        if (!isNotifying && viewListener != null) {
            isNotifying = true;
            viewListener.onContentShown();
            isNotifying = false;
        }
    }

    /**
     * In share mode (2), a new empty layout is inflated on every call, and its button reports
     * onEmptyButtonClick(1). Other modes show the folder icon with emptyMessage, and a tap on the
     * empty view reports onEmptyButtonClick(2).
     */
    public void showEmptyState() {
        // The items are cleared before the mode check, so the early return below also leaves the
        // list empty, with no empty view and no onEmpty call.
        adapter.clearItems();
        loadMoreHelper.checkLoadMore();
        if (viewMode == 2) {
            View emptyView = LayoutInflater.from(context).inflate(R.layout.share_space_empty_layout, null);
            emptyView.findViewById(R.id.btn_new_share_folder).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileListener != null) {
                        fileListener.onEmptyButtonClick(1);
                    }
                }
            });
            statusView.setStatusView(2, emptyView, true);
        } else {
            UserDetail userDetail = AccountManager.getInstance().getSettings();
            // No empty view and no notification at the document root for such users
            if (userDetail != null
                    && viewMode == 1
                    && NodeModel.isRootNode(currentNode)
                    && userDetail.canRetrieve == 1) {
                return;
            }
            statusView.showEmptyWithIcon(R.drawable.ic_empty_folder, emptyMessage, null);
            statusView.getEmptyView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileListener != null) {
                        fileListener.onEmptyButtonClick(2);
                    }
                }
            });
        }
        // Reached only when an empty view was actually set. The early-return case never calls
        // onEmpty.
        if (!isNotifying && viewListener != null) {
            isNotifying = true;
            viewListener.onEmpty();
            isNotifying = false;
        }
    }

    public void showRetryError(String msg) {
        adapter.clearItems();
        loadMoreHelper.checkLoadMore();
        statusView.showErrorWithClick(msg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is shown before the refresh request, so the listener's later
                // result replaces the progress view.
                showProgress();
                onRefresh();
            }
        });
        if (!isNotifying && viewListener != null) {
            isNotifying = true;
            viewListener.onError();
            isNotifying = false;
        }
    }

    /**
     * Unlike showRetryError, the caller supplies the button text and the click action, and no
     * refresh is triggered automatically.
     */
    public void showError(String msg, int btnTextResId, OnClickListener clickListener) {
        adapter.clearItems();
        loadMoreHelper.checkLoadMore();
        statusView.showErrorWithRetry(R.drawable.cloud_status_error, msg, btnTextResId, clickListener);
        if (!isNotifying && viewListener != null) {
            isNotifying = true;
            viewListener.onError();
            isNotifying = false;
        }
    }

    /**
     * Clears the list and shows the loading view. Callers such as the retry click then start the
     * actual refresh.
     */
    public void showProgress() {
        adapter.clearItems();
        loadMoreHelper.checkLoadMore();
        statusView.showLoading();
        if (!isNotifying && viewListener != null) {
            isNotifying = true;
            viewListener.onLoading();
            isNotifying = false;
        }
    }
}
