/*
 * Shows the file list for the one category passed in the arguments, loading pages through the
 * shared CategoryNodeCache with a sort type kept in the sdk context. For category 2, a radio bar
 * picks a sub-category, which is sent with the request and triggers a reload; other categories use
 * the plain load. The toolbar takes its title and empty hint from the category, a search bar opens
 * FileSearchActivity, and the sort dialog saves the chosen type and reloads. Download monitoring
 * follows onResume and onPause, and RxBus tags trigger refresh and menu handling.
 */
package com.qihoo.cloudisk.function.file.file_category;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.DisplayUtils;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.downloadaware.DownloadAwareHelper;
import com.qihoo.cloudisk.function.filemenu.SelectionSource;
import com.qihoo.cloudisk.function.file.BaseFileListFragment;
import com.qihoo.cloudisk.function.file.FileChainFactory;
import com.qihoo.cloudisk.function.file.NodeSource;
import com.qihoo.cloudisk.function.file.viewmodel.FileListView;
import com.qihoo.cloudisk.function.file.sort.SortDialog;
import com.qihoo.cloudisk.function.file.sort.SortOrderMapper;
import com.qihoo.cloudisk.function.search.FileSearchActivity;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeListListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.CategoryUtils;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.util.List;

public class FileCategoryFragment extends BaseFileListFragment {
    /**
     * Category code taken from the "extras.category" argument; it drives the title, the search
     * scope, the sort storage and the choice of load method.
     */
    private int category;
    /**
     * Sort type used when the sdk context's stopped is null; onCreate and the sort dialog replace
     * it otherwise.
     */
    private int sortType = 4;

    private CategoryNodeCache nodeCache = CategoryNodeCache.getInstance();
    private DownloadAwareHelper downloadAwareHelper;
    private ViewGroup searchBar;

    /**
     * Sub-category for category 2, set by the radio bar: 0 all, 1 doc, 2 xls, 3 ppt, 4 pdf.
     */
    private int subCategoryType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        category = Preconditions.checkNotNull(getArguments().getInt("extras.category"), "category must not be null");

        if (GlobalManager.getSdkContext().stopped != null) {
            // Restores the per-category sort type saved by onSortChanged.
            sortType = GlobalManager.getSdkContext().stopped.getSortType(category);
        }

        // Created here but only started and stopped in onResume and onPause.
        downloadAwareHelper = new DownloadAwareHelper(getContext(), getSpaceType());
    }

    @Override
    protected SelectionSource createMenuModel() {
        // The chain asks the NodeSource at call time, so it sees the checked nodes current when a
        // menu action runs; getSpaceTypeValue answers with listView's total item count.
        return FileChainFactory.createChain(getSpaceType(), new NodeSource() {
            @Override
            public int getSpaceTypeValue() {
                return listView.getAllItemCount();
            }

            @Override
            public List<NodeModel> getNodeList() {
                return listView.getCheckedNodeList();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        TitleBarLayout titleBar = (TitleBarLayout) root.findViewById(R.id.file_title_bar);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // This local category shadows the field: it holds the title string resource, or -1 when
        // the category has none, in which case the title, empty hint and search hint are left as
        // they are.
        int category = CategoryUtils.getCategoryTitleRes(this.category);
        if (category != -1) {
            titleBar.setTitle(category);
            if (null != listView) {
                listView.setEmptyMessage(getString(R.string.category_list_empty_hint, getString(category)));
            }
        }

        searchBar = (ViewGroup) root.findViewById(R.id.dummy_search_bar);
        searchBar.setOnClickListener(v -> openSearchFromBar(v));
        searchBar.setBackgroundColor(0xFFFFFFFF);

        View bgLayout = searchBar.findViewById(R.id.layout_search_bg);
        bgLayout.setBackgroundResource(R.drawable.selector_search_deep);
        bgLayout.setOnClickListener(v -> openSearchFromBackground(v));

        TextView searchBarText = (TextView) searchBar.findViewById(R.id.search_bar_text);
        if (category != -1) {
            searchBarText.setHint(getString(R.string.category_input_name_to_searching, getString(category)));
        }

        RadioGroup rg = (RadioGroup) root.findViewById(R.id.rg_file_sub_category);
        // The sub-category bar is shown only for category 2, the same case in which fetchNodes
        // sends subCategoryType.
        root.findViewById(R.id.layout_file_sub_category_bar).setVisibility(this.category == 2 ? View.VISIBLE : View.GONE);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clears every button's background before highlighting the checked one, so only
                // the checked button keeps the shape.
                for (int i = 0; i < rg.getChildCount(); i++) {
                    rg.getChildAt(i).setBackgroundResource(0);
                }

                rg.findViewById(checkedId).setBackgroundResource(R.drawable.shape_category_button);

                switch (checkedId) {
                    case R.id.rd_all:
                        subCategoryType = 0;
                        break;
                    case R.id.rd_doc:
                        subCategoryType = 1;
                        break;
                    case R.id.rd_xls:
                        subCategoryType = 2;
                        break;
                    case R.id.rd_ppt:
                        subCategoryType = 3;
                        break;
                    case R.id.rd_pdf:
                        subCategoryType = 4;
                        break;
                    // An unknown id keeps the previous subCategoryType but still reloads.
                    default:
                        break;
                }

                // Leaves selection mode before the reload replaces the list the checked items came
                // from.
                if (hasCheckedItems()) {
                    handleCheckedBack();
                }

                // Stops any running refresh, then reloads from the start; the new sub-category
                // gives a different cache key, so a reply still arriving for the old one is
                // ignored by CategoryNodeCache.
                listView.cancelRefresh();
                reload(true);
            }
        });

        return root;
    }

    /**
     * Both search entry points start the same search, scoped to this space type and category.
     */
    private void openSearchFromBar(View view) {
        FileSearchActivity.start(getActivity(), getSpaceType(), category);
    }

    private void openSearchFromBackground(View view) {
        FileSearchActivity.start(getActivity(), getSpaceType(), category);
    }

    @Override
    protected void fetchNodes(NodeListListener callback, boolean fromStart, int position, int limit) {
        // The mapper's pair holds the order field first and the ascending flag second, passed on
        // as order and asc.
        Pair<String, Boolean> sortPair = new SortOrderMapper().toSortPair(sortType);
        // Category 2 adds the sub-category to the request and the cache key; every other category
        // sends none.
        if (category == 2) {
            nodeCache.loadWithUpdateKey(callback, String.valueOf(category), String.valueOf(subCategoryType), fromStart, position, limit, sortPair.second, sortPair.first);
        } else {
            nodeCache.load(callback, String.valueOf(category), fromStart, position, limit, sortPair.second, sortPair.first);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadAwareHelper.startMonitoring();
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadAwareHelper.stopMonitoring();
    }

    @Override
    protected FileListView.ViewListener createViewListener() {
        // A shift of minus 100dp moves the empty, loading and error views up the screen.
        final int offset = -DisplayUtils.dpToPx(getContext(), 100.0F);
        return new FileListView.ViewListener() {

            @Override
            public void onLoaded() {
                // The search bar appears once data loads and is hidden again on error.
                if (null != searchBar) {
                    searchBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEmpty() {
                listView.getStatusView().getEmptyView().setTranslationY(offset);
            }

            @Override
            public void onRefreshDone() {
                listView.getStatusView().getLoadingView().setTranslationY(offset);
            }

            @Override
            public void onError() {
                if (null != searchBar) {
                    searchBar.setVisibility(View.GONE);
                }
                listView.getStatusView().getErrorView().setTranslationY(offset);
            }
        };
    }

    @Override
    public void showSortMenu(View anchor) {
        // Reads the stored type on each open rather than the field, falling back to 4 when stopped
        // is null.
        int sort = 4;
        if (GlobalManager.getSdkContext().stopped != null) {
            sort = GlobalManager.getSdkContext().stopped.getSortType(category);
        }
        SortDialog menu = new SortDialog(getActivity(), anchor, (sort2) -> onSortChanged(sort2), sort);
        menu.show();
    }

    /**
     * Updates the field read by fetchNodes, saves it for this category, then reloads from the
     * start.
     */
    private void onSortChanged(int newSortType) {
        this.sortType = newSortType;
        if (GlobalManager.getSdkContext().stopped != null) {
            GlobalManager.getSdkContext().stopped.setSortType(category, newSortType);
        }
        reload(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_file_list_with_toolbar;
    }

    /**
     * Any "node_refresh" event on the bus refreshes this list.
     */
    @Subscribe(tags = {@Tag("node_refresh")})
    public void onRefresh(Object para) {
        refresh();
    }

    /**
     * Hides the presenter while the more-menus dialog is open; the dismiss handler below resets
     * the list when it closes.
     */
    @Subscribe(tags = {@Tag("TAG_SHOW_MORE_MENUS_DIALOG")})
    public void onShowMoreMenusDialog(String para) {
        presenter.hide();
    }

    @Subscribe(tags = {@Tag("TAG_MORE_MENUS_DIALOG_DISMISS")})
    public void onMoreMenusDialogDismiss(String para) {
        listView.reset();
    }
}
