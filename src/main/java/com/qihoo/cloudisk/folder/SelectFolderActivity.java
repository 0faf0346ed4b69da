/*
 * Base screen for choosing a destination folder inside one storage space; subclasses supply the
 * title and what confirming does. On creation it reads the space type and starting folder from
 * saved state or the intent, builds the views and path bar, and loads the starting folder.
 * Entering a folder through the list, the path bar or a newly created folder clears the list and
 * calls loadFolder. loadFolder bumps loadToken and hands a LoadCallback to the space's data
 * source, and the callback feeds onFolderListLoaded, which keeps only directories.
 */
package com.qihoo.cloudisk.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import d.j.c.n.l.preview.FileCategoryNames;
import app.filelist.sort.SortOptionMapper;
import folder.FolderAdapter;
import app.location.path2.PathNavigator;
import app.transfer.db.FileChecks;
import app.sync.cache.TaskCacheFacade;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.widget.model.IndexedItem;
import app.common.recycler.PagedRecyclerHelper;
import app.music.ipc.TransientListCache;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public abstract class SelectFolderActivity extends BaseActivity implements LocationBarView.LocationClickListener, FolderAdapter.Listener {
    public NodeModel currentFolder;
    public TextView confirmButton;
    public PathNavigator folderNavigator;
    public FolderAdapter folderAdapter;
    public LocationBarView locationBar;
    public RecyclerView listView;
    /**
     * Id of the newest load, compared by LoadCallback against its own id. It starts at
     * Integer.MIN_VALUE, so the first load uses MIN_VALUE + 1.
     */
    public int loadToken;
    public SmoothRefreshLayout refreshLayout;
    public int spaceType;
    public MultiStatusView statusView;
    public NodeModel startFolder;
    public TitleBarLayout titleBar;
    /**
     * Cache key for a file list saved by saveFileList, kept so later saves reuse one cache entry.
     */
    private TransientListCache.CacheKey savedFilesKey;

    public abstract void onConfirmSelected();

    public abstract CharSequence getTitleText();

    private void onConfirmClick(View view) {
        onConfirmSelected();
    }

    private void onNewFolderClick(View view) {
        CreateFolderActivity.start(this, this.spaceType, this.currentFolder, 1000);
    }

    public SelectFolderActivity() {
        this.spaceType = 1;
        this.loadToken = Integer.MIN_VALUE;
    }

    /**
     * A saved bundle takes priority over the intent extras, and browsing always restarts at
     * startFolder.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            readArguments(bundle);
        } else {
            readIntentArguments();
        }
        this.currentFolder = this.startFolder;
    }

    public void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing space type falls back to 1, and a missing node falls back to
        // NodeModel.ROOT_NODE.
        this.spaceType = bundle.getInt("key.space.type", 1);
        NodeModel nodeModel = (NodeModel) bundle.getSerializable("key.node.model");
        this.startFolder = nodeModel;
        if (nodeModel == null) {
            this.startFolder = NodeModel.ROOT_NODE;
        }
    }

    public void readIntentArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            readArguments(intent.getExtras());
        }
    }

    /**
     * Must run after setContentView and after restoreState, because it looks up views and builds
     * the path bar from startFolder's chain of parents.
     */
    public void initViews() {
        this.titleBar = (TitleBarLayout) findView(R.id.title_bar);
        this.locationBar = (LocationBarView) findView(R.id.location_bar);
        this.statusView = (MultiStatusView) findView(R.id.status_view);
        this.refreshLayout = (SmoothRefreshLayout) findView(R.id.refresh_view);
        this.listView = (RecyclerView) findView(R.id.list_view);
        this.confirmButton = (TextView) findView(R.id.btn_confirm);
        this.refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                SelectFolderActivity.this.reloadFolder();
            }
        });
        this.folderAdapter = new FolderAdapter(this);
        this.folderAdapter.setListener(this);
        // Caps the recycled-view pool for view type 0 at 10 holders.
        this.listView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.setRecyclerView(this.listView);
        builder.setDataAdapter(this.folderAdapter);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.build(this);
        this.confirmButton.setOnClickListener(view -> onConfirmClick(view));
        findView(R.id.btn_new_folder).setOnClickListener(view -> onNewFolderClick(view));
        this.titleBar.setTitle(getTitleText());
        this.folderNavigator = new PathNavigator(this.locationBar, this);
        this.folderNavigator.setRootName(getSpaceTypeName());
        List<NodeModel> listWithParent = getDataSource().listWithParent(this.startFolder);
        this.folderNavigator.setFiles(listWithParent);
    }

    @Override
    public void onNodeClick(IndexedItem indexedItem) {
        // Clears the old entries at once so they don't show while the new request is pending. The
        // load runs without the loading view or a refresh.
        clearList();
        loadFolder((NodeModel) indexedItem.payload, false, false, 0, 0);
    }

    /**
     * Also records the folder as current and updates the confirm button before the request goes
     * out. A reply is accepted only while targetToken is still the newest token.
     */
    public void loadFolder(NodeModel folder, boolean showLoading, boolean refresh, int pageIndex, int pageSize) {
        this.currentFolder = folder;
        updateConfirmButton(folder);
        this.loadToken++;
        int targetToken = this.loadToken;
        // The user's sort mode becomes an order-by value plus a descending flag through
        // SortOptionMapper.
        int sortId = GlobalManager.getSession().settings.getSortMode();
        Pair<String, Boolean> sortOption = new SortOptionMapper().getSortOption(sortId);
        String orderBy = sortOption.first;
        boolean desc = sortOption.second.booleanValue();
        LoadCallback callback = new LoadCallback(this, targetToken, showLoading, pageIndex, pageSize);
        getDataSource().request(callback, folder, refresh, orderBy, desc, pageIndex, pageSize);
    }

    public TaskCacheFacade getDataSource() {
        return GlobalManager.getInstance().getStoreForType(this.spaceType);
    }

    public void reloadFolder() {
        loadFolder(this.currentFolder, false, true, 0, 0);
    }

    public void updateConfirmButton(NodeModel folder) {
        // Confirm is disabled only when the space type is 2 and the folder's path is exactly
        // File.separator; every other folder can be confirmed.
        boolean disabled = this.spaceType == 2 && File.separator.equals(folder.filePath);
        this.confirmButton.setEnabled(!disabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the CreateFolderActivity start in onNewFolderClick, and the
        // created folder is entered as if it were tapped.
        if (requestCode == 1000 && resultCode == 1000 && data != null) {
            NodeModel folder = (NodeModel) data.getSerializableExtra("key.node.model");
            if (folder != null) {
                onSelected(folder);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the path navigator reports that it could not go back.
        if (!this.folderNavigator.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before initViews because the views read startFolder.
        restoreState(savedInstanceState);
        setContentView(R.layout.select_folder_activity);
        initViews();
        loadFolder(this.currentFolder, true, true, 0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key.space.type", this.spaceType);
        // Saves startFolder rather than currentFolder, so a recreated screen reopens at the
        // starting folder.
        outState.putSerializable("key.node.model", this.startFolder);
    }

    /**
     * The key a picker took its file list with is spent, so the list goes back under a new key,
     * stored once, that the recreated picker takes from its saved state.
     */
    protected final void saveFileList(Bundle outState, String key, List<NodeModel> files) {
        // A null list stores nothing. The first non-null list is stored once, and later calls put
        // the same key again.
        if (files != null) {
            if (savedFilesKey == null) {
                savedFilesKey = TransientListCache.store(files);
            }
            outState.putSerializable(key, savedFilesKey);
        }
    }

    @Override
    public void onSelected(NodeModel folder) {
        // Folders that fail FileChecks.hasContent show a toast and are not entered.
        if (!FileChecks.hasContent(folder)) {
            ToastUtils.showSuccessRes(this, R.string.upload_no_permission);
            return;
        }
        // The folder is pushed onto the path bar before its contents are requested, so the bar and
        // the list stay in step.
        this.folderNavigator.push(folder);
        clearList();
        loadFolder(folder, true, false, 0, 0);
    }

    public void onFolderListLoaded(List<NodeModel> folderList) {
        // Filters the caller's list in place, so the list passed in is itself changed.
        removeInvalidNodes(folderList);
        if (folderList.isEmpty()) {
            this.statusView.showEmptyMessage(getString(R.string.no_folder_found));
            // Tapping the empty view reloads the current folder with loading shown and refresh
            // requested.
            this.statusView.getEmptyView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectFolderActivity selectFolderActivity = SelectFolderActivity.this;
                    selectFolderActivity.loadFolder(selectFolderActivity.currentFolder, true, true, 0, 0);
                }
            });
        } else {
            this.statusView.showContent();
        }
        this.folderAdapter.clearItems();
        // Items are added with view type 1 after the old ones are cleared, so the adapter holds
        // only this folder's list.
        this.folderAdapter.addAllTyped(1, folderList);
        this.folderAdapter.notifyDataSetChanged();
    }

    public final void clearList() {
        // Stops any scroll in progress before the adapter's items are dropped.
        this.listView.stopScroll();
        this.folderAdapter.clearItems();
        this.folderAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSharedSpace() {
        // Every space type except 1 counts as shared.
        return this.spaceType != 1;
    }

    public void removeInvalidNodes(List<NodeModel> nodes) {
        // Removal goes through the iterator so entries can be dropped during the loop; the list
        // must support removal. For example, [dirA, null, file.txt, dirB] becomes [dirA, dirB].
        Iterator<NodeModel> iterator = nodes.iterator();
        while (iterator.hasNext()) {
            NodeModel nodeModel = iterator.next();
            if (nodeModel != null) {
                if (!nodeModel.isDir()) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    public String getSpaceTypeName() {
        return FileCategoryNames.getCategoryName(this.spaceType);
    }

    @Override
    public boolean canNavigate() {
        return true;
    }
}
