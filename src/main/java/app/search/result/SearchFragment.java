/*
 * Shows paged search results for the host search activity and lets the user act on selected files.
 * performSearch reads the activity's keyword, requestSearch picks one of three endpoints by space
 * type and category, and a LoadCallback bound to that page and keyword fills the adapter, the
 * count label and the paging footer. The fields pageIndex, hasMore, results and resultCount are
 * shared by the load-more listener, those callbacks and the bus handlers that remove or update
 * rows after file actions. Views, the adapter, the paging helper and moreMenusDialog are assigned
 * in initViews, so searches and bus events need onViewCreated to have run.
 */
package app.search.result;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.function.search.SearchResultAdapter;
import com.qihoo.cloudisk.widget.MultiStatusView;

import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;
import app.download.ui.DownloadComponent;
import app.cloud.client.feature.account.AccountManager;
import app.fileaction.FileActionFactory;
import app.fileaction.handler.FileActionDelegate;
import app.file.action.FileActionController;
import app.file.ui.FileListChains;
import app.file.ui.NodeSource;
import d.j.c.n.l.preview.PreviewLauncher;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.NodePageResponse;
import app.common.util.Analytics;
import app.common.util.CategoryUtils;
import app.common.util.EventRouter;
import app.common.util.KeyboardUtils;
import app.log.LogHelper;
import app.britelin.moremenu.MenuItemData;
import app.common.recycler.PagedRecyclerHelper;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchFragment extends DownloadComponent implements PagedRecyclerHelper.OnLoadMoreListener, SearchResultAdapter.ItemClickListener {
    private SearchResultAdapter adapter;
    private View contentLayout;
    private TextView countView;
    private FileActionDelegate fileActionSource;
    private View emptyLayout;
    private FileActionController.ItemClickListener actionCallback;
    private PagedRecyclerHelper listHelper;
    private FileActionController moreMenusDialog;
    private PreviewLauncher moreMenu;
    private TextView beforeSearchView;
    private MultiStatusView statusView;
    /**
     * Read from the intent in onCreate; 0 sends non-shared searches to searchByKey, and any other
     * value goes to searchByCategory and names the category in the hint text.
     */
    private int category;
    /**
     * Defaults to 1; the values 2 and 3 make isSharedSpace true, which changes the endpoint, the
     * adapter mode, the hint text, the selection source and the folder-screen flag.
     */
    private int spaceType;
    /**
     * Index of the last page requested; onLoadMore asks for pageIndex + 1, resetResults sets it
     * back to 0, and a failed later page steps it back by one.
     */
    private int pageIndex = 0;
    /**
     * Copied from the server's hasNextPage on each non-empty page; once false, onLoadMore stops
     * the helper instead of requesting.
     */
    private boolean hasMore = true;
    /**
     * Set from the server total on page 0 and lowered by one for each node removed through
     * onNodeRemove; shown in countView.
     */
    private int resultCount = 0;
    /**
     * Every node loaded for the current keyword, in load order; the preview launcher receives it,
     * and onNodeRemove rebuilds the adapter from it.
     */
    private List<NodeModel> results = new ArrayList();
    /**
     * Set when a folder-screen result arrives while the fragment is not resumed; onResume clears
     * it and runs one page-0 search.
     */
    private boolean pendingRefresh = false;
    /**
     * Selects all rows when the action controller starts and clears the selection on completion or
     * cancel; each callback then calls checkLoadMore so the helper sees the changed selection.
     */
    FileActionController.ActionListener dialogCallback = new FileActionController.ActionListener() {
        @Override
        public void onStart() {
            SearchFragment.this.adapter.selectAll(true);
            SearchFragment.this.listHelper.checkLoadMore();
        }

        @Override
        public void onComplete() {
            SearchFragment.this.adapter.selectAll(false);
            SearchFragment.this.listHelper.checkLoadMore();
        }

        @Override
        public void onCancel() {
            SearchFragment.this.adapter.selectAll(false);
            SearchFragment.this.listHelper.checkLoadMore();
        }
    };

    /**
     * Registered as an EventRouter callback in onResume; reruns the search from page 0, which
     * clears the list before reloading, and returns null as the Unit value. The five methods below
     * follow the same pattern for their own events.
     */
    private Unit refreshAfterEdit() {
        performSearch(0);
        return null;
    }

    private Unit refreshAfterMove() {
        performSearch(0);
        return null;
    }

    private Unit refreshAfterDelete() {
        performSearch(0);
        return null;
    }

    private Unit refreshAfterRename() {
        performSearch(0);
        return null;
    }

    private Unit refreshAfterSafeBoxAdd() {
        performSearch(0);
        return null;
    }

    private Unit refreshAfterSafeBoxRemove() {
        performSearch(0);
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the folder screen with changes: search again now, or once resumed
        if (requestCode == 27 && resultCode == 29) {
            if (isResumed()) {
                performSearch(0);
            } else {
                this.pendingRefresh = true;
            }
        }
    }

    @Override
    public void onItemClick(NodeModel mNodeModel) {
        // Clicks are ignored while no results are loaded.
        if (this.results != null && !this.results.isEmpty()) {
            // Folders open the folder screen with request code 27, so its result comes back
            // through onActivityResult.
            if (mNodeModel.isDir()) {
                SearchJump2FolderActivity.startWithOptions(getActivity(), "搜索", mNodeModel, isSharedSpace(), true, 27);
                return;
            }
            // Created on first file click and reused; spaceType is fixed in onCreate, so the
            // reused launcher matches the current space.
            if (this.moreMenu == null) {
                this.moreMenu = new PreviewLauncher(this.spaceType);
            }
            // The whole loaded list is passed along with the clicked node, not just the one file.
            this.moreMenu.start(getContext(), mNodeModel, this.results);
        }
    }

    private boolean isSharedSpace() {
        return this.spaceType == 2 || this.spaceType == 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.category = getActivity().getIntent().getIntExtra("extras.category", 0);
        this.spaceType = getActivity().getIntent().getIntExtra("extras.space_type", 1);
        this.fileActionSource = FileActionFactory.createForActivity(getActivity(), 1);
        // Handles a menu action on the current selection; the selected nodes are copied into a new
        // list before the action runs.
        this.actionCallback = new FileActionController.ItemClickListener() {
            @Override
            public void onItemClick(int actionId, MenuItemData item) {
                List<NodeModel> nodes = new ArrayList();
                nodes.addAll(SearchFragment.this.adapter.getSelectedNodes());
                // Action 24 opens the folder screen for the first selected node, so it expects at
                // least one node to be selected.
                if (actionId == 24) {
                    NodeModel nodeModel = nodes.get(0);
                    SearchJump2FolderActivity.startWithOptions(SearchFragment.this.getActivity(), "搜索", nodeModel, SearchFragment.this.isSharedSpace(), false, 27);
                } else {
                    SearchFragment.this.fileActionSource.handleAction(actionId, nodes, null);
                }
                // After any action the controller is reset, the selection cleared and the footer
                // rechecked, then the action id is logged as a string parameter.
                SearchFragment.this.moreMenusDialog.resetState();
                SearchFragment.this.adapter.selectAll(false);
                SearchFragment.this.listHelper.checkLoadMore();
                if (actionId == 24) {
                    Analytics.onEvent(SearchFragment.this.getContext(), "Search.OpenFileInFolder");
                }
                HashMap<String, String> extras = new HashMap(Collections.singletonMap("ActionID", String.valueOf(actionId)));
                Analytics.onEventWithParams(SearchFragment.this.getContext(), "Search.FileAction", extras);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    /**
     * An empty keyword does nothing. Page 0 clears the list and shows the loading state; any other
     * page appends. For example, keyword "abc" with page 2 just requests page 2 and keeps the
     * current rows.
     */
    public void performSearch(int page) {
        String keyword = ((FileSearchActivity) getActivity()).getKeyword();
        if (keyword.length() != 0) {
            this.adapter.setKeyword(keyword);
            if (page == 0) {
                resetResults();
                this.statusView.showLoading();
            }
            requestSearch(new LoadCallback(page, keyword), keyword, page);
        }
    }

    /**
     * Shared space takes priority over category, and each endpoint is asked for 50 items per page
     * along with the signed-in account's email and user id.
     */
    private void requestSearch(ResultCallback<NodePageResponse> callback, String keyword, int page) {
        if (isSharedSpace()) {
            FileApiClient.getInstance().searchShareFiles(callback, keyword, page, 50, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId());
        } else if (this.category == 0) {
            FileApiClient.getInstance().searchByKey(callback, keyword, page, 50, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId());
        } else {
            FileApiClient.getInstance().searchByCategory(callback, keyword, category, page, 50, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId());
        }
    }

    /**
     * One of three result states: list visible, with the status view switched to content and the
     * hint and empty layouts hidden.
     */
    private void showResultList() {
        this.statusView.showContent();
        this.beforeSearchView.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list and empty layouts and shows the hint; unlike showResultList and
     * showEmptyState, it leaves the status view as it is.
     */
    public void showPreSearch() {
        this.contentLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
        this.beforeSearchView.setVisibility(View.VISIBLE);
    }

    /**
     * Rows are matched by nid rather than by object equality, so a fresh NodeModel with the same
     * nid replaces the shown one; the first match wins, and no match leaves the list untouched.
     */
    private void updateResultItem(NodeModel n) {
        int position = -1;
        Iterator it = this.adapter.getDataList().iterator();
        while (it.hasNext()) {
            NodeModel node = (NodeModel) it.next();
            if (node.nid.equals(n.nid)) {
                position = this.adapter.getDataList().indexOf(node);
                break;
            }
        }
        if (position != -1) {
            this.adapter.setItem(position, 0, n);
            this.listHelper.updateItem(position);
        }
    }

    @Override
    public boolean interceptBackPress() {
        // When the action controller handles the back press, the selection is cleared and the
        // press is consumed; otherwise it goes to the parent.
        if (this.moreMenusDialog.onBackPressed()) {
            this.adapter.selectAll(false);
            this.listHelper.checkLoadMore();
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            performSearch(0);
        }
        // Edit, move, delete, rename and safe-box events from the preview each trigger a full
        // page-0 search through the refreshAfter methods.
        new EventRouter(EventRouter.StatsEvent.EditFile).register(() -> refreshAfterEdit());
        new EventRouter(EventRouter.StatsEvent.MoveFileInPreview).register(() -> refreshAfterMove());
        new EventRouter(EventRouter.StatsEvent.DeleteFileInPreview).register(() -> refreshAfterDelete());
        new EventRouter(EventRouter.StatsEvent.RenameFileInPreview).register(() -> refreshAfterRename());

        new EventRouter(EventRouter.StatsEvent.FileToSafeBoxInPreview).register(() -> refreshAfterSafeBoxAdd());
        new EventRouter(EventRouter.StatsEvent.FileFromSafeBoxInPreview).register(() -> refreshAfterSafeBoxRemove());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Captures the page and keyword at request time so that a late response can be matched against
     * the current keyword and page.
     */
    private class LoadCallback implements ResultCallback<NodePageResponse> {
        private final int page;
        private final String keyword;

        LoadCallback(int page, String keyword) {
            this.page = page;
            this.keyword = keyword;
        }

        @Override
        public void onSuccess(NodePageResponse msg) {
            // Responses that arrive after the fragment has lost its activity or view are dropped.
            if (SearchFragment.this.getActivity() == null || SearchFragment.this.getView() == null) {
                return;
            }
            // Ignore responses for a keyword that is no longer current
            if (TextUtils.equals(((FileSearchActivity) SearchFragment.this.getActivity()).getKeyword(), this.keyword)) {
                if (msg.nodes.size() > 0) {
                    SearchFragment.this.showResultList();
                    // On page 0 the server total string is parsed as an int, so "120" shows 120 in
                    // the label and is also passed to setPageSize; the list is cleared again right
                    // before the first rows are added.
                    if (this.page == 0) {
                        SearchFragment.this.resultCount = Integer.parseInt(msg.total);
                        SearchFragment.this.countView.setText(SearchFragment.this.getString(R.string.search_result, String.valueOf(SearchFragment.this.resultCount)));
                        SearchFragment.this.listHelper.setPageSize(SearchFragment.this.resultCount);
                        SearchFragment.this.resetResults();
                    }
                    SearchFragment.this.hasMore = msg.hasNextPage;
                    // New nodes go into both results and the adapter, so the two lists stay in the
                    // same order.
                    SearchFragment.this.results.addAll(msg.nodes);
                    SearchFragment.this.adapter.addResults(msg.nodes);
                    SearchFragment.this.listHelper.checkLoadMore();
                    // On the last page the footer is hidden and the helper is stopped, so no
                    // further load-more is triggered.
                    if (!SearchFragment.this.hasMore) {
                        SearchFragment.this.listHelper.hideLoading();
                        SearchFragment.this.listHelper.onStop();
                        return;
                    }
                    return;
                }
                // An empty later page marks the end of the results rather than an empty search.
                if (this.page > 0) {
                    SearchFragment.this.hasMore = false;
                    SearchFragment.this.listHelper.hideLoading();
                    SearchFragment.this.listHelper.onStop();
                    return;
                }
                // Only an empty first page shows the empty state.
                SearchFragment.this.showEmptyState();
            }
        }

        @Override
        public boolean onFailure(int code, String msg) {
            // Detached or outdated failures are dropped with false, like the other branches.
            if (SearchFragment.this.getActivity() == null || SearchFragment.this.getView() == null) {
                return false;
            }
            if (!TextUtils.equals(((FileSearchActivity) SearchFragment.this.getActivity()).getKeyword(), this.keyword)) {
                return false;
            }
            // A first-page failure shows a full error with retry. Retry calls performSearch with
            // page 0, which resets and reloads. Later pages mark the footer as failed and step the
            // page counter back so the same page is requested again.
            if (this.page == 0) {
                SearchFragment.this.statusView.showErrorWithClick(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchFragment.this.performSearch(LoadCallback.this.page);
                    }
                });
            } else {
                // For example, if page 3 fails, pageIndex becomes 2, so the next onLoadMore
                // requests page 3 again.
                SearchFragment.this.pageIndex = this.page - 1;
                SearchFragment.this.listHelper.onFailed();
            }
            return false;
        }
    }

    @Override
    public void onLoadMore() {
        // The search is started before the increment, so with pageIndex 0 it requests page 1 and
        // pageIndex then becomes 1.
        if (this.hasMore) {
            performSearch(this.pageIndex + 1);
            this.pageIndex++;
            return;
        }
        this.listHelper.onStop();
    }

    /**
     * Closing the menu dialog clears the selection, just as cancelling the controller does.
     */
    @Subscribe(tags = {@Tag("TAG_MORE_MENUS_DIALOG_DISMISS")})
    public void onMoreMenusDialogDismiss(String param) {
        this.adapter.selectAll(false);
        this.listHelper.checkLoadMore();
    }

    @Subscribe(tags = {@Tag("move_file")})
    public void onMoveFileSuccess(Object object) {
        performSearch(0);
    }

    /**
     * Removes the node from results by equals, rebuilds the adapter from the remaining list and
     * lowers the count, so 10 becomes 9; checkAndLoadMore then lets the helper load more if
     * needed.
     */
    @Subscribe(tags = {@Tag("remove_pic")})
    public void onNodeRemove(NodeModel node) {
        this.results.remove(node);
        this.adapter.clearItems();
        this.adapter.addAllItems(this.results);
        int i = this.resultCount - 1;
        this.resultCount = i;
        this.countView.setText(getString(R.string.search_result, String.valueOf(i)));
        this.listHelper.checkAndLoadMore();
    }

    /**
     * Marks the node as shared and refreshes its row by nid; onUnshareFolder does the reverse with
     * 0.
     */
    @Subscribe(tags = {@Tag("share_folder")})
    public void onShareFolder(NodeModel n) {
        n.isShare = 1;
        updateResultItem(n);
    }

    @Subscribe(tags = {@Tag("TAG_SHOW_MORE_MENUS_DIALOG")})
    public void onShowMoreMenusDialog(String param) {
        this.moreMenusDialog.resetState();
    }

    @Subscribe(tags = {@Tag("un_share_folder")})
    public void onUnshareFolder(NodeModel n) {
        n.isShare = 0;
        updateResultItem(n);
    }

    private void showEmptyState() {
        this.statusView.showContent();
        this.beforeSearchView.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
        // The tappable hint is added only for accounts that support full-text search, as checked
        // by isSearchHintEnabled.
        if (isSearchHintEnabled()) {
            TextView emptyTextView = (TextView) this.emptyLayout.findViewById(R.id.tv_empty_desc);
            SpannableStringBuilder emptyTextStr = new SpannableStringBuilder();
            emptyTextStr.append("没有找到文件？试试");
            // The span runs from the end of the first appended text to the new end, so only the
            // second appended text is colored.
            int start = emptyTextStr.length();
            emptyTextStr.append("搜索正文");
            emptyTextStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0095FC")), start, emptyTextStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            emptyTextView.setText(emptyTextStr);
            // Tapping the hint asks the host activity to switch to its content tab; the footer
            // built in initViews does the same.
            emptyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FileSearchActivity) SearchFragment.this.getActivity()).showContentTab();
                }
            });
        }
    }

    public void showPreSearchState() {
        this.beforeSearchView.setVisibility(View.VISIBLE);
        this.contentLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
    }

    public void resetResults() {
        this.results.clear();
        this.adapter.clearItems();
        this.listHelper.checkLoadMore();
        this.listHelper.scrollToTop();
        this.pageIndex = 0;
    }

    public void showMoreMenusDialog() {
        this.moreMenusDialog.resetState();
    }

    /**
     * A missing session or user detail gives false; only ftsSupport equal to 1 enables the hint.
     */
    public boolean isSearchHintEnabled() {
        WeltatroUser user = AccountManager.getInstance().getSession();
        UserDetail detail = null;
        if (user != null) {
            detail = user.getUserDetail();
        }
        return detail != null && detail.ftsSupport == 1;
    }

    private void initViews(View view) {
        this.beforeSearchView = (TextView) view.findViewById(R.id.layout_before);
        this.emptyLayout = view.findViewById(R.id.layout_empty);
        this.countView = (TextView) view.findViewById(R.id.tv_count);
        this.contentLayout = view.findViewById(R.id.layout_content);
        this.statusView = (MultiStatusView) view.findViewById(R.id.status_view);
        // The adapter must exist before the paging builder below receives it, and its shared-space
        // mode is fixed at creation.
        this.adapter = new SearchResultAdapter(getContext(), isSharedSpace());
        this.adapter.setCheckChangedListener(new SearchResultAdapter.CheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked, NodeModel n) {
                LogHelper.debugWithTag(SearchFragment.class.getSimpleName(), n.toString());
                // Any check change shows the action dialog; focus moves to the list only while
                // something is selected, and the keyboard is hidden either way.
                SearchFragment.this.moreMenusDialog.show();
                if (SearchFragment.this.adapter.getSelectedNodes().size() > 0) {
                    SearchFragment.this.contentLayout.requestFocus();
                }
                KeyboardUtils.hideKeyboard(SearchFragment.this.getActivity());
            }
        });
        this.adapter.setItemClickListener(this);
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(getActivity(), R.id.recycler_view2);
        builder.setDataAdapter(this.adapter);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.enablePaging();
        // With full-text support, the paging footer is the suggestion view, which is hidden while
        // a page loads and shown when loading completes.
        if (isSearchHintEnabled()) {
            builder.setLoadingIndicator(new FullTextSuggestView(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FileSearchActivity) SearchFragment.this.getActivity()).showContentTab();
                }
            }));
        }
        // The preload threshold matches the 50-item page size used by requestSearch.
        builder.setPreloadThreshold(50);
        builder.setLoadMoreListener(this);
        this.listHelper = builder.build(getActivity());
        if (isSharedSpace()) {
            this.beforeSearchView.setText(R.string.search_shared_tips);
        } else {
            // The hint names the current category through CategoryUtils; shared space uses a fixed
            // tips string instead.
            this.beforeSearchView.setText(getString(R.string.category_search_hint, getString(CategoryUtils.getTitleRes(this.category))));
        }
        showPreSearchState();
        FileActionController.Builder actionBuilder = new FileActionController.Builder(getActivity(), this.actionCallback);
        actionBuilder.setActionListener(this.dialogCallback);
        // The selection source uses type 3 for shared space and 1 otherwise; getNodes returns a
        // copy, so the controller cannot change the adapter's selection list.
        actionBuilder.setSelectionSource(FileListChains.forSpaceTypeWithSort(isSharedSpace() ? 3 : 1, new NodeSource() {
            @Override
            public int getCount() {
                return SearchFragment.this.adapter.getSelectableCount();
            }

            @Override
            public List<NodeModel> getNodes() {
                return new ArrayList(SearchFragment.this.adapter.getSelectedNodes());
            }
        }));
        this.moreMenusDialog = actionBuilder.build();
        this.fileActionSource.setListener(new FileActionDelegate.FileActionCallback() {
            @Override
            public void onStart(int actionId, List<NodeModel> nodes) {
            }

            @Override
            public void onSuccess(int actionId, List<NodeModel> nodes) {
                // Actions 4 and 7 remove each returned node from the list and count; action 5
                // refreshes the row only when exactly one node comes back; other actions change
                // nothing here.
                switch (actionId) {
                    case 4:
                    case 7:
                        if (nodes != null && nodes.size() != 0) {
                            for (NodeModel node : nodes) {
                                SearchFragment.this.onNodeRemove(node);
                            }
                            return;
                        }
                        return;
                    case 5:
                        if (nodes != null && nodes.size() != 0 && nodes.size() == 1) {
                            SearchFragment.this.updateResultItem(nodes.get(0));
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onFailure(int actionId, int errCode, String msg) {
            }

            @Override
            public void onCancel(int actionId) {
            }
        });
    }
}
