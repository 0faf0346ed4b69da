/*
 * Shows one category's file list screen with a title bar, a search bar and a sort menu; only
 * category 2 also gets a sub-category radio bar. onCreate reads the category from the fragment
 * arguments and the sort mode from session settings. loadNodesFromServer maps sortOrder to a sort
 * field and direction and asks the shared FileListCache for a page; subType is included only for
 * category 2. Changing the sub-category or the sort order updates that state and reloads the list.
 * RxBus-tagged handlers reset menu state, reset the adapter or reload, and the DownloadTask starts
 * on resume and stops on pause.
 */
package app.file.list;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.core2.DisplayUtils;
import app.file.action.FileActionController;
import app.common.util.CategoryUtils;
import app.common.util.Preconditions;
import app.download.ui.DownloadTask;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListChains;
import app.file.ui.NodeSource;
import app.filelist.sort.SortDialog;
import app.filelist.sort.SortOptionMapper;
import app.manager.GlobalManager;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.viewmodel.FileListView;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.util.List;

public class FileListFragment extends AbstractFileListFragment {

    public ViewGroup searchBar;
    public int category;
    public DownloadTask tracker;
    public FileListCache cache = FileListCache.getInstance();
    /**
     * 4 is the fallback sort mode when session settings are absent; showSortMenu uses the same
     * fallback.
     */
    public int sortOrder = 4;
    /**
     * Set to a value from 0 to 4 by the sub-category buttons in onCreateView, and sent to the
     * cache only when category is 2.
     */
    public int subType = 0; //文档全部

    @Override
    public FileListView.ViewListener getViewListener() {
        // The negated 100dp, converted to pixels, shifts the loading, empty and error views
        // upward.
        final int offset = -DisplayUtils.dp2px(getContext(), 100f);
        return new FileListView.ViewListener() {
            @Override
            public void onLoading() {
                FileListFragment.this.fileListView.getStatusView().getLoadingView().setTranslationY(offset);
            }

            @Override
            public void onEmpty() {
                FileListFragment.this.fileListView.getStatusView().getEmptyView().setTranslationY(offset);
            }

            @Override
            public void onContentShown() {
                if (FileListFragment.this.searchBar != null) {
                    FileListFragment.this.searchBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                // The search bar is hidden on error and shown again by onContentShown.
                if (FileListFragment.this.searchBar != null) {
                    FileListFragment.this.searchBar.setVisibility(View.GONE);
                }
                FileListFragment.this.fileListView.getStatusView().getErrorView().setTranslationY(offset);
            }
        };
    }

    @Override
    public FileActionController.SelectionSource createMenuConfig() {
        return FileListChains.forSpaceType(getSpaceType(), new NodeSource() {
            @Override
            public int getCount() {
                return FileListFragment.this.fileListView.getAllItemCount();
            }

            @Override
            public List<NodeModel> getNodes() {
                return FileListFragment.this.fileListView.getCheckedNodeList();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_list_with_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 for a missing key, so a missing argument yields category 0.
        Integer category = getArguments().getInt("extras.category");
        Preconditions.checkNotNull(category, "category must not be null");
        this.category = category;
        // A saved sort mode for this category replaces the default 4 whenever session settings
        // exist.
        if (GlobalManager.getSession().settings != null) {
            sortOrder = GlobalManager.getSession().settings.getSortModeFor(this.category);
        }
        // onResume and onPause below dereference tracker, so it has to be set before either of them runs.
        tracker = new DownloadTask(getContext(), getSpaceType());
    }

    @Override
    public void loadNodesFromServer(NodeListener listener, boolean refresh, int offset, int limit) {
        // option.second is passed on as the direction flag and option.first as the sort field.
        Pair<String, Boolean> option = new SortOptionMapper().getSortOption(sortOrder);
        // Only category 2, the screen that shows the sub-category bar, sends subType; other
        // categories go through loadFirstPage with a null subType.
        if (category == 2){
            cache.loadFileList(listener, String.valueOf(category), String.valueOf(subType), refresh,
                    offset, limit, option.second, option.first);
        }else {
            cache.loadFirstPage(listener, String.valueOf(category), refresh,
                    offset, limit, option.second, option.first);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TitleBarLayout titleBarLayout = (TitleBarLayout) view.findViewById(R.id.file_title_bar);
        titleBarLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar finishes the host activity, not just this fragment.
                getActivity().finish();
            }
        });

        int titleRes = CategoryUtils.getTitleRes(category);
        // With -1 (no title resource), the title, the empty-list message and the search hint are
        // left unset here.
        if (titleRes != -1) {
            titleBarLayout.setTitle(titleRes);
            if (fileListView != null) {
                fileListView.setEmptyMessage(getString(R.string.category_list_empty_hint, getString(titleRes)));
            }
        }

        searchBar = (ViewGroup) view.findViewById(R.id.dummy_search_bar);
        searchBar.setOnClickListener(v -> onSearchBarClick(v));
        searchBar.setBackgroundColor(Color.WHITE);
        View searchBackground = searchBar.findViewById(R.id.layout_search_bg);
        searchBackground.setBackgroundResource(R.drawable.selector_search_deep);
        searchBackground.setOnClickListener(v -> onSearchBackgroundClick(v));
        TextView searchText = (TextView) searchBar.findViewById(R.id.search_bar_text);
        if (titleRes != -1) {
            searchText.setHint(getString(R.string.category_input_name_to_searching, getString(titleRes)));
        }

        RadioGroup subCategoryGroup = (RadioGroup) view.findViewById(R.id.rg_file_sub_category);
        // The bar is visible only for category 2, which matches the branch in loadNodesFromServer.
        view.findViewById(R.id.layout_file_sub_category_bar).setVisibility(category == 2 ? View.VISIBLE : View.GONE);
        subCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every button's background is cleared before the checked one is highlighted, so
                // only one looks selected.
                for (int i = 0; i < subCategoryGroup.getChildCount(); i++) {
                    subCategoryGroup.getChildAt(i).setBackgroundResource(0);
                }
                subCategoryGroup.findViewById(checkedId).setBackgroundResource(R.drawable.shape_category_button);
                // For example, checking rd_xls sets subType to 2; an id not listed here leaves
                // subType as it was.
                switch (checkedId){
                    case R.id.rd_all:
                        subType = 0;
                        break;
                    case R.id.rd_doc:
                        subType = 1;
                        break;
                    case R.id.rd_xls:
                        subType = 2;
                        break;
                    case R.id.rd_ppt:
                        subType = 3;
                        break;
                    case R.id.rd_pdf:
                        subType = 4;
                        break;
                }
                // Any active item selection is left through handleBack before the list contents
                // change.
                if (hasCheckedItems()){
                    handleBack();
                }
                listForRefresh(FileListFragment.this).stopRefreshing();
                // The refresh state is stopped first; reloadList(true) then loads with the new
                // subType through loadNodesFromServer.
                reloadList(true);
            }
        });

        return view;

    }

    private static FileListView listForRefresh(FileListFragment fragment) {
        return fragment.fileListView;
    }

    @Override
    public void showSortMenu(View anchor) {
        // The dialog's preselected mode is read from settings rather than from sortOrder, falling
        // back to 4.
        int sortType = 4;
        if (GlobalManager.getSession().settings != null) {
            sortType = GlobalManager.getSession().settings.getSortModeFor(category);
        }
        SortDialog sortDialog = new SortDialog(getActivity(), anchor, sortListener, sortType);
        sortDialog.show();
    }

    private SortDialog.SortListener sortListener = option -> {
        // setSortOrder stores the option, saves it per category when settings exist, and reloads.
        setSortOrder(option);
    };

    private void setSortOrder(int sortOrder) {
        // sortOrder is set before reloadList so that loadNodesFromServer maps the new value.
        this.sortOrder = sortOrder;
        if (GlobalManager.getSession().settings != null) {
            GlobalManager.getSession().settings.setSortModeFor(this.category, sortOrder);
        }
        reloadList(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        tracker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.start();
    }

    private void onSearchBarClick(View view) {
        // The search bar and its background both open search limited to this space type and
        // category.
        FileSearchActivity.startSearchWithCategory(getActivity(), this.getSpaceType(), this.category);
    }

    private void onSearchBackgroundClick(View view) {
        FileSearchActivity.startSearchWithCategory(getActivity(), this.getSpaceType(), this.category);
    }

    @Subscribe(tags = {@Tag("TAG_SHOW_MORE_MENUS_DIALOG")})
    public void onShowMoreMenusDialog(String action) {
        actionManager.resetState();
    }

    @Subscribe(tags = {@Tag("TAG_MORE_MENUS_DIALOG_DISMISS")})
    public void onMoreMenusDialogDismiss(String action) {
        fileListView.resetAdapter();
    }

    @Subscribe(tags = {@Tag("node_refresh")})
    public void onRefresh(Object action) {
        // Calls reloadList() without the true flag that the sub-category and sort paths pass.
        reloadList();
    }
}
