/*
 * Shows paged full-text search results for the keyword held by the hosting FileSearchActivity, for
 * accounts whose user detail enables full-text search, and keeps that list in step with file
 * operations. search() sends a request through FileApiClient with a SearchCallback that carries
 * the page index and keyword. The callback drops stale replies, then fills resultList and the
 * adapter or shows an empty, error or upgrade panel. PagedRecyclerHelper calls onLoadMore() for
 * further pages, and checked rows drive a FileActionController whose chosen actions go to a
 * FileActionDelegate. RxBus tags, EventRouter events and a folder screen's result lead back to
 * search(0) or to in-place list edits, so onCreate() and initViews() must have run first.
 */
package app.search.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.cloudisk.function.search.SearchJump2FolderActivity;
import com.qihoo.cloudisk.function.search.SearchResultAdapter;
import com.qihoo.cloudisk.widget.MultiStatusView;

import app.cloud.client.feature.account.AccountManager;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;
import app.download.ui.DownloadComponent;
import app.fileaction.FileActionFactory;
import app.file.action.FileActionController;
import app.fileaction.handler.FileActionDelegate;
import app.file.ui.FileListChains;
import app.file.ui.NodeSource;
import d.j.c.n.l.preview.PreviewLauncher;
import app.net.api.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.NodePageResponse;
import cloud.valvovik.api.FileApiClient;
import app.common.util.Analytics;
import app.common.util.EventRouter;
import kotlin.Unit;
import app.common.util.KeyboardUtils;
import app.log.LogHelper;
import app.britelin.moremenu.MenuItemData;
import app.common.recycler.PagedRecyclerHelper;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment2 extends DownloadComponent
        implements PagedRecyclerHelper.OnLoadMoreListener, SearchResultAdapter.ItemClickListener {

    /**
     * Holds the same rows as resultAdapter. It is handed whole to the previewer and trimmed by
     * onNodeRemove(), and clearResults() empties both together.
     */
    public List<NodeModel> resultList = new ArrayList<>();

    /**
     * Index of the last page requested. It also serves as the type argument of search(), where 0
     * means a new search and a larger value appends that page.
     */
    public int pageIndex = 0;
    /**
     * Copied from each non-empty reply's hasNextPage and set false by an empty later page.
     * onLoadMore() only advances pageIndex while this is true.
     */
    public boolean hasMorePages = true;
    /**
     * Parsed from the first page's total and lowered by one for each node removed through
     * onNodeRemove().
     */
    public int resultCount = 0;
    /**
     * Set when a folder screen returns a change while isResumed() is false. onResume() clears it
     * and runs search(0) once.
     */
    public boolean pendingRefresh = false;

    /**
     * Built in initViews() around R.id.recycler_view with paging enabled, and it calls back
     * onLoadMore().
     */
    public PagedRecyclerHelper listController;
    public SearchResultAdapter resultAdapter;
    /**
     * Bottom action bar built in initViews() from dialogCallback. Its selection comes from the
     * adapter's checked nodes.
     */
    public FileActionController bottomDialog;
    public TextView beforeSearchView;
    public View emptyView, contentView;
    public TextView countView;
    public MultiStatusView statusView;

    public FileActionController.ItemClickListener dialogCallback;
    /**
     * Created in onCreate() because initViews() registers its success callback, which refreshes or
     * trims the list after an action.
     */
    public FileActionDelegate fileActionManager;
    /**
     * Read from the "extras.space_type" intent extra, defaulting to 1. Values 2 and 3 make
     * isSharedMode() true.
     */
    public int spaceType;

    public PreviewLauncher previewLauncher;

    /**
     * Keeps the adapter's selection in step with the action bar. onStart checks every row, while
     * onComplete and onCancel clear them, and each then asks listController to recheck load-more.
     */
    public FileActionController.ActionListener dialogListener = new FileActionController.ActionListener() {
        @Override
        public void onStart() {
            resultAdapter.selectAll(true);
            listController.checkLoadMore();
        }

        @Override
        public void onComplete() {
            resultAdapter.selectAll(false);
            listController.checkLoadMore();
        }

        @Override
        public void onCancel() {
            resultAdapter.selectAll(false);
            listController.checkLoadMore();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment_fts, container, false);
    }


    /**
     * Request code 27 is the one passed to SearchJump2FolderActivity. Only result 29 from it
     * triggers a fresh search, now or on the next onResume().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27
                && resultCode == 29) {
            if (isResumed()) {
                search(0);
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Clicks do nothing while there are no results. A folder opens with request code 27 so its
     * result comes back through onActivityResult(). A file opens in the previewer with the whole result list.
     */
    @Override
    public void onItemClick(NodeModel node) {
        if (resultList != null && !resultList.isEmpty()) {
            if (node.isDir()) {
                SearchJump2FolderActivity.startWithOptions
                        (getActivity(), "搜索", node, isSharedMode(), true, 27);
            } else {
                // Built once, with the spaceType read in onCreate().
                if (previewLauncher == null) {
                    previewLauncher = new PreviewLauncher(spaceType);
                }
                previewLauncher.start(getContext(), node, resultList);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getIntent().getIntExtra("extras.category", 0);
        spaceType = getActivity().getIntent().getIntExtra("extras.space_type", 1);

        // Must exist before onViewCreated(), since initViews() sets its listener.
        fileActionManager = FileActionFactory.createForActivity(getActivity(), 1);
        dialogCallback = new FileActionController.ItemClickListener() {
            @Override
            public void onItemClick(int type, MenuItemData menuItemData) {
                // Copies the selected nodes into a new list before the selection is cleared
                // further down.
                List<NodeModel> list = new ArrayList<>();
                list.addAll(resultAdapter.getSelectedNodes());
                if (type == 24) {
                    // Type 24 opens only the first selected node, and it needs at least one node
                    // to be selected.
                    NodeModel model = list.get(0);
                    SearchJump2FolderActivity.startWithOptions(getActivity(), "搜索", model, isSharedMode(), false, 27);
                } else {
                    fileActionManager.handleAction(type, list, null);
                }
                // The bar resets after any action and the selection clears, so the list leaves
                // selection mode whichever branch ran.
                bottomDialog.resetState();
                resultAdapter.selectAll(false);
                listController.checkLoadMore();

                if (type == 24) {
                    Analytics.logEvent(getContext(), "Search.OpenFileInFolder");
                }

                // Every action is logged with its type as a string, so type 24 gives ActionID "24"
                // alongside its own event above.
                HashMap map = new HashMap(1);
                map.put("ActionID", String.valueOf(type));
                Analytics.logEventWithParams(getContext(), "Search.FileAction", map);
            }
        };
    }

    /**
     * The argument doubles as the page index. Accounts without full-text search and an empty
     * keyword return without a request. For example, after page 0, onLoadMore() calls search(1),
     * which neither clears the list nor shows the loading view.
     */
    public void search(final int type) {
        if (!isProUser()) {
            return;
        }
        // The cast ties this fragment to FileSearchActivity as its host.
        String kw = ((FileSearchActivity) getActivity()).getKeyword();
        if (kw.length() == 0) {
            return;
        }
        resultAdapter.setKeyword(kw);
        if (type == 0) {
            clearResults();
            statusView.showLoading();
        }
        // The callback captures type and kw so it can tell a stale reply from a current one.
        requestSearch(new SearchCallback(type, kw), kw, type);
    }

    /**
     * Only for accounts without full-text search, this shows the upgrade panel with a text built
     * from the activity's keyword. An empty keyword gets only the first part.
     */
    public void showVipUpgradeTip(String message) {
        if (!isProUser()) {
            View view = getView();
            view.findViewById(R.id.layout_vip_upgrade).setVisibility(View.VISIBLE);
            String keyword = ((FileSearchActivity) getActivity()).getKeyword();
            String firstPart = "升级专业版会员，搜索正文";
            String secondPart = "包含\"" + keyword + "\"的文件";
            message = TextUtils.isEmpty(keyword) ? firstPart : (firstPart + secondPart);
            ((TextView) view.findViewById(R.id.tv_message1)).setText(message);
        }
    }

    @Override
    public void onLoadMore() {
        // With more pages the next index is requested, so pages 0 and 1 loaded lead to a request
        // for page 2. Otherwise it makes the same listController.showLoading() call that ends
        // paging in SearchCallback.
        if (hasMorePages){
            pageIndex++;
            search(pageIndex);
        }else{
            listController.showLoading();
        }
    }

    /**
     * Closing the more-menus dialog clears the selection, and opening it resets the action bar.
     */
    @Subscribe(tags = {@Tag("TAG_MORE_MENUS_DIALOG_DISMISS")})
    public void onMoreMenusDialogDismiss(String o) {
        resultAdapter.selectAll(false);
        listController.checkLoadMore();
    }

    @Subscribe(tags = {@Tag("TAG_SHOW_MORE_MENUS_DIALOG")})
    public void onShowMoreMenusDialog(String o) {
        bottomDialog.resetState();
    }

    @Subscribe(tags = {@Tag("move_file")})
    public void onMoveFileSuccess(Object ignore) {
        // Any move reruns the search from page 0, dropping the pages loaded so far.
        search(0);
    }

    @Subscribe(tags = {@Tag("remove_pic")})
    public void onNodeRemove(NodeModel node) {
        // List.remove drops only the first element equal to node. The adapter is then rebuilt from
        // resultList and resultCount falls by one, while the label keeps fixed text.
        resultList.remove(node);
        resultAdapter.clearItems();
        resultAdapter.addAllItems(resultList);
        resultCount--;
        countView.setText("搜素结果");
        listController.checkAndLoadMore();
    }

    @Subscribe(tags = {@Tag("share_folder")})
    public void onShareFolder(NodeModel node) {
        // The flag is set on the incoming object, which then replaces the row whose nid matches.
        node.isShare = 1;
        replaceResultItem(node);
    }

    @Subscribe(tags = {@Tag("un_share_folder")})
    public void onUnshareFolder(NodeModel node) {
        node.isShare = 0;
        replaceResultItem(node);
    }

    public final void requestSearch(ResultCallback<NodePageResponse> callback, String keyword, int type) {
        // Passes keyword, type, a fixed 50 and the current account's email and user id to the
        // full-text search call.
        FileApiClient.getInstance().searchFullText(callback, keyword, type, 50, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId());
    }

    public final void replaceResultItem(NodeModel node) {
        int position= -1;
        List<NodeModel> data=resultAdapter.getDataList();
        // Matching uses nid rather than equals(), so a fresh copy of a node can replace its row.
        // When no nid matches, nothing changes.
        for (NodeModel nodeModel : data) {
            if (nodeModel.nid.equals(node.nid)) {
                position = resultAdapter.getDataList().indexOf(nodeModel);
                break;
            }
        }
        if (position != -1) {
            resultAdapter.setItem(position, 0, node);
            listController.updateItem(position);
        }
    }

    public final void showEmptyState() {
        // Switches the status view to its content so that the empty layout shows instead of a
        // loading or error view.
        statusView.showContent();
        beforeSearchView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showBeforeSearch() {
        beforeSearchView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Despite its name, this reveals the result list and hides the hint and empty views.
     */
    public final void showLoading() {
        statusView.showContent();
        beforeSearchView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Goes back to the pre-search hint and hides the loading and upgrade views. It tolerates a
     * null getView() and a missing upgrade layout.
     */
    public void showResultView() {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        beforeSearchView.setVisibility(View.VISIBLE);
        statusView.getLoadingView().setVisibility(View.GONE);
        View view = getView();
        if (view != null) {
            View layout = view.findViewById(R.id.layout_vip_upgrade);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets pageIndex to 0 but leaves hasMorePages and resultCount alone. The next first-page
     * reply sets those.
     */
    public void clearResults() {
        resultList.clear();
        resultAdapter.clearItems();
        listController.checkLoadMore();
        listController.scrollToTop();
        pageIndex=0;
    }

    public void showMoreMenus() {
        bottomDialog.resetState();
    }

    @Override
    public boolean interceptBackPress() {
        // When the action bar handles the back press, the selection clears and the event is
        // consumed. Otherwise DownloadComponent decides.
        if (bottomDialog.onBackPressed()) {
            resultAdapter.selectAll(false);
            listController.checkLoadMore();
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A folder result that arrived while paused is handled here, once.
        if (pendingRefresh) {
            pendingRefresh = false;
            search(0);
        }
        // Every resume registers six observers, and each one reruns search(0) after the matching
        // preview action.
        new EventRouter(EventRouter.StatsEvent.EditFile).observe(() -> onEditFileInPreview());
        new EventRouter(EventRouter.StatsEvent.MoveFileInPreview).observe(() -> onMoveFileInPreview());
        new EventRouter(EventRouter.StatsEvent.DeleteFileInPreview).observe(() -> onDeleteFileInPreview());
        new EventRouter(EventRouter.StatsEvent.RenameFileInPreview).observe(() -> onRenameFileInPreview());
        new EventRouter(EventRouter.StatsEvent.FileToSafeBoxInPreview).observe(() -> onFileToSafeBox());
        new EventRouter(EventRouter.StatsEvent.FileFromSafeBoxInPreview).observe(() -> onFileFromSafeBox());
        // For accounts without full-text search, this shows the upgrade panel with keyword-based
        // text and a button that opens the purchase page in PayWebViewActivity.
        if (!isProUser()) {
                View view = getView();
                view.findViewById(R.id.layout_vip_upgrade).setVisibility(View.VISIBLE);
                String keyword = ((FileSearchActivity) getActivity()).getKeyword();
                String firsetPart = "升级专业版会员，搜索正文包含";
                String secondPart = "的文件";
                String message = TextUtils.isEmpty(keyword) ? "升级专业版会员，搜索正文" : (firsetPart + keyword + secondPart);
                ((TextView) view.findViewById(R.id.tv_message1)).setText(message);
                view.findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PayWebViewActivity.launch(getContext(), "https://store.example/mapp/buy/mtype/ecs_android");
                    }
                });
            }
        }

    // Full-text search is only available when the account's detail flags it.
    public final boolean isProUser() {
        boolean hasFull = false;
        WeltatroUser user = AccountManager.getInstance().getSession();
        // A missing session or user detail counts as no full-text support.
        if (user != null) {
            UserDetail detail = user.getUserDetail();
            hasFull = detail != null && detail.ftsSupport == 1;
        }
        return hasFull;
    }

    /**
     * Reads dialogCallback and fileActionManager from onCreate(), then builds the views, adapter,
     * paged list and action bar, and ends by showing the pre-search hint.
     */
    public final void initViews(View view) {
        beforeSearchView = view.findViewById(R.id.layout_before);
        emptyView = view.findViewById(R.id.layout_empty);
        countView = view.findViewById(R.id.tv_count);
        contentView = view.findViewById(R.id.layout_content);
        statusView = (MultiStatusView) view.findViewById(R.id.status_view);
        resultAdapter = new SearchResultAdapter(getContext(), isSharedMode());
        resultAdapter.setCheckChangedListener(new SearchResultAdapter.CheckChangedListener() {
            @Override
            public void onCheckChanged(boolean b, NodeModel model) {
                LogHelper.debugWithTag(SearchFragment2.class.getSimpleName(), model.toString());
                bottomDialog.show();
                if (resultAdapter.getSelectedNodes().size() > 0) {
                    contentView.requestFocus();
                }
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        resultAdapter.setItemClickListener(this);

        PagedRecyclerHelper.Builder listBuilder = new PagedRecyclerHelper.Builder();
        listBuilder.bindRecyclerView(getActivity(), R.id.recycler_view);
        listBuilder.setDataAdapter(resultAdapter);
        listBuilder.setOrientation(RecyclerView.VERTICAL);
        listBuilder.enablePaging();
        listBuilder.setPreloadThreshold(50);
        listBuilder.setLoadMoreListener(this);

        listController = listBuilder.build(getActivity());
        // Shared spaces show a different pre-search hint.
        if (isSharedMode()) {
            beforeSearchView.setText(R.string.search_shared_tips);
        } else {
            beforeSearchView.setText(R.string.category_search_hint2);
        }
        showBeforeSearch();

        FileActionController.Builder dialogBuilder = new FileActionController.Builder(getActivity(), dialogCallback);
        dialogBuilder.setActionListener(dialogListener);
        // The bar's selection source uses chain 3 for shared spaces and 1 otherwise. It counts
        // selectable rows and returns a new list of the checked nodes.
        dialogBuilder.setSelectionSource(FileListChains.forSpaceTypeWithSort(isSharedMode() ? 3 : 1, new NodeSource() {
            @Override
            public int getCount() {
                return resultAdapter.getSelectableCount();
            }

            @Override
            public List<NodeModel> getNodes() {
                return new ArrayList<>(resultAdapter.getSelectedNodes());
            }
        }));
        bottomDialog = dialogBuilder.build();

        fileActionManager.setListener(new FileActionDelegate.FileActionCallback() {
            @Override
            public void onStart(int action, List<NodeModel> files) {
            }

            @Override
            public void onSuccess(int action, final List<NodeModel> results) {
                // Only non-empty results act. Action 5 with exactly one result reruns search(0),
                // and actions 4 and 7 remove each node through onNodeRemove(). For example, three
                // nodes from action 4 remove three rows and lower resultCount by 3.
                if (results != null && results.size() != 0) {
                    switch (action) {
                        case 5:
                            if (results.size() == 1) {
                                search(0);
                            }
                            break;
                        case 4:
                        case 7:
                            for (NodeModel node : results) {
                                onNodeRemove(node);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int action, int errNo, String msg) {
            }

            @Override
            public void onCancel(int action) {
            }
        });
    }

    public final boolean isSharedMode() {
        return spaceType == 2
                || spaceType == 3;
    }

    /**
     * Binds one request to its page index and keyword. For example, if the user types "ab" and
     * then "abc", the reply for "ab" is dropped in both handlers.
     */
    public class SearchCallback implements ResultCallback<NodePageResponse> {
        public final int type;
        public final String keyword;

        public SearchCallback(int type, String keyword) {
            this.type = type;
            this.keyword = keyword;
        }

        @Override
        public boolean onFailure(int code, String msg) {
            // A detached fragment gets true, the same value the two special codes return. Only the
            // generic error branch returns false.
            if (getActivity() == null || getView() == null) {
                return true;
            }
            // Ignore results of a keyword that is no longer current.
            if (!TextUtils.equals(((FileSearchActivity) getActivity()).getKeyword(), keyword)) {
                return true;
            }
            if (code == 61007) {
                // The search is still initializing on the server side.
                View view = getView();
                view.findViewById(R.id.layout_vip_upgrade).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_message1)).setText("搜索正在初始化，请您等待几分钟再试");
                TextView textView = (TextView) view.findViewById(R.id.tv_message2);
                textView.setVisibility(View.VISIBLE);
                textView.setText("如果您的文件较多，需要等待时间长一些");
                view.findViewById(R.id.btn_upgrade).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.iv_hint)).setImageResource(R.drawable.ic_empty_result);
            } else if (code == 61008) {
                // Show the server message with a renewal button.
                View view = getView();
                view.findViewById(R.id.layout_vip_upgrade).setVisibility(View.VISIBLE);
                TextView tv1 = (TextView) view.findViewById(R.id.tv_message1);
                tv1.setText(msg);
                tv1.setVisibility(View.VISIBLE);
                TextView textView = (TextView) view.findViewById(R.id.tv_message2);
                textView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                TextView btn = (TextView) view.findViewById(R.id.btn_upgrade);
                btn.setText("立即续费");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayWebViewActivity.launch(getContext(), "https://store.example/mapp/buy/mtype/ecs_android");
                    }
                });
                ((ImageView) view.findViewById(R.id.iv_hint)).setImageResource(R.drawable.ic_empty_result);
            } else {
                // A failed first page shows msg in the status view, and tapping it repeats the
                // same first-page search.
                if (type == 0) {
                    statusView.showErrorWithClick(msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search(type);
                        }
                    });
                } else {
                    // Steps the page counter back so the retry asks for the same page again.
                    pageIndex = type - 1;
                    // Example: a failed page 3 leaves pageIndex at 2, so the next onLoadMore()
                    // increments it back to 3.
                    listController.onFailed();
                }
                return false;
            }
            return true;
        }

        @Override
        public void onSuccess(NodePageResponse response) {
            if (getActivity() == null || getView() == null) {
                return;
            }
            if (!TextUtils.equals(((FileSearchActivity) getActivity()).getKeyword(), keyword)) {
                return;
            }
            View view = getView();
            // Any current reply hides the upgrade panel, including an empty one.
            view.findViewById(R.id.layout_vip_upgrade).setVisibility(View.GONE);
            // An empty first page shows the empty state.
            if (response.nodes.size() > 0) {
                showLoading();
                // On the first page, total is parsed as an int and used both as resultCount and as
                // listController's page size, so a total of "120" gives 120. clearResults() then
                // drops old rows and resets pageIndex before the new ones are added.
                if (type == 0) {
                    resultCount = Integer.parseInt(response.total);
                    countView.setText("搜索结果");
                    listController.setPageSize(resultCount);
                    clearResults();
                }
                // The server's hasNextPage flag decides whether onLoadMore() may fetch again.
                hasMorePages = response.hasNextPage;
                resultList.addAll(response.nodes);
                resultAdapter.addResults(response.nodes);
                listController.checkLoadMore();
            } else if (type > 0) {
                // An empty later page ends paging and keeps the loaded results.
                hasMorePages = false;
                listController.showLoading();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Each preview handler reruns search(0), and the null return satisfies the Unit-typed
     * observer.
     */
    private Unit onEditFileInPreview() {
        search(0);
        return null;
    }

    private Unit onMoveFileInPreview() {
        search(0);
        return null;
    }

    private Unit onDeleteFileInPreview() {
        search(0);
        return null;
    }

    private Unit onRenameFileInPreview() {
        search(0);
        return null;
    }

    private Unit onFileToSafeBox() {
        search(0);
        return null;
    }

    private Unit onFileFromSafeBox() {
        search(0);
        return null;
    }
}
