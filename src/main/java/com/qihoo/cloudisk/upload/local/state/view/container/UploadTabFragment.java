/*
 * Hosts the upload screen and acts as the MVP view for the upload presenter; the screen has a
 * title bar, a tab strip over a pager of tab pages, and the selection menu. onCreate reads the
 * space type and title from the arguments, and onCreateView builds the pager, adapter and menu.
 * onViewCreated hands the presenter to the adapter and starts it, and onDestroyView destroys it.
 * The presenter drives the view through showTabs, showMessage, setLoading and setCurrentNode,
 * while menu events are mapped back to presenter calls against the current tab. currentTab is set
 * by showTabs and by each page selection, and the menu callbacks and back handling read it.
 */
package com.qihoo.cloudisk.upload.local.state.view.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.set.check_update.TrafficWarningDialog;
import com.qihoo.cloudisk.mvp.BaseMvpFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.upload.SelectUploadPathActivity;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract.UploadPresenterContract;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract.UploadView;
import com.qihoo.cloudisk.upload.local.state.view.tabs.TabFragmentFactory;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.widget.DeactivatableViewPager;
import com.qihoo.cloudisk.widget.indicator.FillScrollableTabLayout;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class UploadTabFragment<T extends UploadPresenterContract>
        extends BaseMvpFragment<T>
        implements UploadView<T> {


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // assert only checks when assertions are enabled; otherwise missing arguments fail at
        // getInt with a NullPointerException. The defaults are space type 1 and the file-upload
        // title.
        assert getArguments() != null;
        spaceType = getArguments().getInt("extra.spaceType", 1);
        titleResId = getArguments().getInt("extra.titleResId", R.string.upload_title_file);
    }

    @Override
    public void setPresenter(T presenter) {
        super.setPresenter(presenter);
        // Before onCreateView the adapter does not exist yet; onViewCreated then passes the stored
        // presenter along.
        if (pagerAdapter != null) {
            pagerAdapter.setPresenter(presenter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_detail_fragment, container, false);

        viewPager = (DeactivatableViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.indicator);

        TitleBarLayout titleBarLayout = (TitleBarLayout) view.findViewById(R.id.file_title_bar);
        titleBarLayout.setTitle(titleResId);
        titleBarLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The menu reads spaceType, so this depends on onCreate having run first.
        menu = new UploadMenuController(getActivity(), menuCallback, spaceType);
        pagerAdapter = new TabPagerAdapter(this, new TabFragmentFactory());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.a();
        tabLayout.a(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void a(TabLayout.Tab tab) {
                // A tab click jumps straight to its page without smooth scrolling.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This only fills in the presenter when setPresenter ran before the adapter existed. The
        // presenter must be non-null here, because start is called on it directly.
        if (pagerAdapter.getPresenter() == null) {
            pagerAdapter.setPresenter(presenter);
        }
        presenter.start();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed together with the view, not with the fragment.
        presenter.destroy();
    }

    @Override
    public void setCurrentNode(NodeModel node) {
        menu.setNodeModel(node);
    }

    @Override
    public void updateNode(NodeModel node) {
        SelectUploadPathActivity.start55(this, spaceType, node);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only when both the request code and the result code are 3000. The
        // chosen NodeModel is read from "key.node.model" and passed to the presenter, and this is
        // skipped when there is no presenter.
        if (requestCode == 3000 && resultCode == 3000) {
            NodeModel parent = (NodeModel) data.getSerializableExtra("key.node.model");
            if (presenter != null) {
                presenter.setNode(parent);
            }
        }
    }

    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private DeactivatableViewPager viewPager;
    private int spaceType;
    private int titleResId;
    /**
     * Stays null until showTabs runs.
     */
    private Tab currentTab;
    private UploadMenuController menu;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentTab in step with swipes and tab clicks, because the menu callbacks act
            // on it.
            currentTab = pagerAdapter.getTabs().get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void setLoading(boolean loading) {
        // While loading, the menu is visible and both swiping and tab clicks are disabled, which
        // locks the user to the current tab. The false branch undoes all three.
        if (loading) {
            menu.show();
            viewPager.setPagingEnabled(false);
            FillScrollableTabLayout.setTabsEnabled(tabLayout, false);
        } else {
            menu.hide();
            viewPager.setPagingEnabled(true);
            FillScrollableTabLayout.setTabsEnabled(tabLayout, true);
        }
    }

    @Override
    public void setTabEnabled(int tabId, boolean enabled) {
        // The tab id is passed on as the selected count, and enabled as the select-all flag.
        menu.updateCount(tabId, enabled);
    }

    @Override
    public void showTabs(Tab... tabs) {
        Preconditions.checkArgument(tabs.length>0, "tabs length must greater than 0");
        // The strip is hidden when there is only one tab. currentTab is reset to the first tab
        // because setting tabs does not go through onPageSelected.
        tabLayout.setVisibility(tabs.length>1 ? View.VISIBLE : View.GONE);
        pagerAdapter.setTabs(tabs);
        currentTab = tabs[0];
    }

    @Override
    public void showMessage(int tabId, int count) {
        // Only the first tab with a matching id is updated. The Tab objects are the adapter's own,
        // so setCount changes what getPageTitle returns; for example, a count of 12 yields
        // "Title(12)".
        for (int i=0; i<pagerAdapter.getTabs().size(); i++) {
            Tab tab = pagerAdapter.getTabs().get(i);
            if (tabId == tab.getId()) {
                tab.setCount(count);
                // getTabAt returns null when the strip holds fewer tabs than the adapter, and the
                // title refresh is then skipped.
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                if (tabAt != null) {
                    tabAt.a(pagerAdapter.getPageTitle(i));
                }
                break;
            }
        }
    }

    @Override
    public void showToast(CharSequence message) {
        ToastUtils.showInfoToast(getContext(), message);
    }


    @Override
    public void finishView() {
        getActivity().finish();
    }

    private Tab getCurrentTab() {
        return currentTab;
    }

    @Override
    public boolean interceptBackPress() {
        // With the panel up, back closes the menu, unselects the current tab and is consumed;
        // otherwise the base class decides.
        if (menu.isPanelShowing()) {
            menu.hide();
            presenter.unselectTab(getCurrentTab().getId());
            return true;
        }
        return super.interceptBackPress();
    }


    private final UploadMenuController.MenuListener menuCallback = new UploadMenuController.MenuListener() {
        @Override
        public void onSelectPath() {
            presenter.unselectTab(getCurrentTab().getId());
        }

        @Override
        public void onCancel() {
            presenter.selectTab(getCurrentTab().getId());
        }

        @Override
        public void onPanelClosed() {
            presenter.unselectTab(getCurrentTab().getId());
        }

        @Override
        public void onUploadClick() {
            new TrafficWarningDialog(getActivity(), R.string.upload, R.string.continue_to_upload, new TrafficWarningDialog.TrafficWarningCallback() {
                @Override
                public void onCancel3() {

                }

                @Override
                public void onConfirm() {
                    presenter.release();
                }
            });
        }

        @Override
        public void onSelectClick() {
            presenter.showNode();
        }
    };
}
