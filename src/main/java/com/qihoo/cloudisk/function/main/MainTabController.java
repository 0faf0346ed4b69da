/*
 * Builds the five bottom tabs of the main screen on a FinalTabHost and routes every selection
 * through one path that decides whether to switch tabs or refresh the current one. init must run
 * first: it sets up the host, registers each tab from three index-aligned arrays with its title as
 * the tag, and sends tab clicks to selectTab. Later lookups all go by title, which is mapped to a
 * position by scanning the host's tab specs. Reselecting the visible tab refreshes its content or
 * stops refreshing it, while switching tabs reloads certain pages and animates the new icon.
 */
package com.qihoo.cloudisk.function.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.qihoo.CloudDiskHolder;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.BaseFileFragment;
import com.qihoo.cloudisk.function.file.FileHomeFragment;
import com.qihoo.cloudisk.function.file.FileListFragment;
import com.qihoo.cloudisk.function.file.share.ShareFileListFragment;
import com.qihoo.cloudisk.function.mine.MineFragment;
import com.qihoo.cloudisk.function.recent.view.RecentFileFragment;
import com.qihoo.cloudisk.function.transport.TransportFragment;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.widget.TabView;
import com.qihoo.cloudisk.widget.tab.FinalTabHost;
import com.qihoo.cloudisk.widget.tab.FinalTabWidget;
import com.qihoo.cloudisk.widget.tab.TabHost;

public class MainTabController {
    private final Context context;
    private final FinalTabHost tabHost;
    private final FragmentManager fragmentManager;
    /**
     * Titles also serve as tab tags and as the keys that onTabClick and onTabSelected compare
     * against, so a renamed title must also change in those string literals or their branches stop
     * matching.
     */
    private String[] tabTitles = new String[] {
            "文件",
            "最近",
            "共享",
            "传输",
            "我的"

    };
    private int[] tabIcons = new int[]{
            R.drawable.tab_home,
            R.drawable.tab_recent,
            R.drawable.tab_share,
            R.drawable.tab_transport,
            R.drawable.tab_account
    };
    /**
     * Entry i pairs with tabTitles[i] and tabIcons[i], and init indexes all three arrays up to
     * tabTitles.length, so they must keep the same length.
     */
    private Class<?>[] tabClasses = new Class<?>[] {
            FileHomeFragment.class,
            RecentFileFragment.class,
            ShareFileListFragment.class,
            TransportFragment.class,
            MineFragment.class
    };
    private final TabArgsProvider argsProvider;
    private CloudDiskHolder tabStateHolder;

    public MainTabController(Context context, FinalTabHost tabHost, FragmentManager fm, TabArgsProvider argsProvider, CloudDiskHolder tabStateHolder) {
        this.context = context;
        this.tabHost = tabHost;
        this.fragmentManager = fm;
        this.argsProvider = argsProvider;
        this.tabStateHolder = tabStateHolder;
    }

    public Fragment getCurrentFragment() {
        return tabHost.getCurrentFragment();
    }

    /**
     * 返回当前的选中的页面
     */
    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    /**
     * Only the file and share tabs react here. If that tab's fragment is attached and its current
     * list allows a refresh, the list reloads. A position outside the spec list yields a null
     * title and is ignored.
     */
    public void onTabClick(int position) {
        String clickTabTitle = getTabTitle(position);
        if (clickTabTitle == null) {
            return;
        }
        if (clickTabTitle.equals("文件")
                || clickTabTitle.equals("共享")) {
            Fragment fragment = getFragment(getTabIndex(clickTabTitle));
            if (fragment instanceof BaseFileFragment) {
                if (fragment.isAdded()) {
                    FileListFragment listFragment = ((BaseFileFragment) fragment).getCurrentFileFragment();
                    if (listFragment != null && listFragment.canRefresh()) {
                        listFragment.refresh();
                    }
                }
            }
        }
    }

    /**
     * Returns the tag set in init, which equals the title. With five tabs, a position such as 5 or
     * -1 returns null.
     */
    private String getTabTitle(int position) {
        if (position < 0 || position >= tabHost.getTabSpecs().size()) {
            return null;
        }

        return ((TabHost.TabSpec) tabHost.getTabSpecs().get(position)).getTag();
    }

    /**
     * Scans the specs in order comparing tags, so after init getTabIndex("最近") is 1, and -1 means
     * that no tab has this title.
     */
    private int getTabIndex(String title) {
        for (int i = 0; i < tabHost.getTabSpecs().size(); i++) {
            if (title.equals(getTabTitle(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * setup must run before addTab so the host has its context and fragment manager, and
     * commitTabs runs once after all tabs are added.
     */
    public void init() {
        tabHost.setup(context, fragmentManager);
        // Tab-bar clicks go through selectTab rather than switching directly, so reselection
        // refreshes and the switch animation also apply to clicks.
        tabHost.getTabWidget().setOnClickTabListener(new FinalTabWidget.OnClickTabListener() {
            @Override
            public boolean onClickTab(int position, View view) {
                selectTab(getTabTitle(position));
                return true;
            }
        });
        for (int i = 0; i < tabTitles.length; i++) {
            String title = tabTitles[i];
            int iconId = tabIcons[i];
            TabHost.TabSpec tabSpec = tabHost
                    .newTabSpec(tabTitles[i])
                    .setIndicator(createTabView(title, iconId));
            tabHost.addTab(tabSpec, tabClasses[i], argsProvider.getTabArgs(title), false);
        }

        tabHost.commitTabs();
    }

    /**
     * Unknown titles are ignored. Reselection is decided before setCurrentTab, because afterwards
     * the current index always equals selectIndex and every call would look like a reselection.
     */
    public void selectTab(String title) {
        int selectIndex = getTabIndex(title);
        if (selectIndex == -1) {
            return;
        }

        boolean selectedCurrentTab = selectIndex == getCurrentTab();
        onTabSelected(title, selectedCurrentTab);

        tabHost.setCurrentTab(selectIndex);

        // The scale animation plays only when the visible tab changes. The icon is looked up on
        // the new current tab view, so this step must follow setCurrentTab.
        if (!selectedCurrentTab) {
            View currentTabView = tabHost.getCurrentTabView();
            View iconView = currentTabView.findViewById(R.id.tab_icon);
            iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.tab_scale));
        }
    }

    public void selectTabAt(int position) {
        String tabTitle = getTabTitle(position);
        if (tabTitle == null) {
            return;
        }

        selectTab(tabTitle);
    }

    /**
     * Runs before the host switches tabs. On reselection, the file and share tabs reload their
     * current folder and the recent tab stops its refresh if it is active. On a switch, the mine
     * and recent tabs refresh when their fragment is attached.
     */
    private void onTabSelected(String title, boolean selectedCurrentTab) {
        Fragment fragment = getFragment(getTabIndex(title));
        if (selectedCurrentTab) {
            switch (title) {
                case "文件":
                case "共享":
                    if (fragment instanceof BaseFileFragment && fragment.isAdded()) {
                        ((BaseFileFragment) fragment).refreshCurrentLocation();
                    }
                    break;
                case "最近":
                    if (fragment instanceof RecentFileFragment) {
                        if (((RecentFileFragment) fragment).isActive()) {
                            ((RecentFileFragment) fragment).stopRefresh();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            if ("我的".equals(title)) {
                if (fragment instanceof MineFragment && fragment.isAdded()) {
                    ((MineFragment) fragment).refresh();
                } else if (fragment instanceof FileHomeFragment && fragment.isAdded()) {
                    ((FileHomeFragment) fragment).runTrialCheck();
                }
            } else if ("文件".equals(title)) {
                if (fragment instanceof FileHomeFragment) {
                    fragment.isAdded();
                }
            } else if ("最近".equals(title)) {
                if (fragment instanceof RecentFileFragment) {
                    if (fragment.isAdded()) {
                        ((RecentFileFragment) fragment).refreshData();
                    }
                }
                // Recorded on every switch to the recent tab, whether or not its fragment is
                // attached yet.
                StatHelper.recordEvent(context, "recent_page_show");
            }
        }
    }

    private Fragment getFragment(int index) {
        return tabHost.getFragment(index);
    }

    /**
     * 设置角标内容
     */
    public void setTabCount(String title, long count) {
        // Does nothing for a title that matches no tab, because getTabView then returns null.
        TabView tabView = getTabView(title);
        if (tabView != null) {
            tabView.setCountIndicator(count);
        }
    }

    public TabView getTabView(String title) {
        int tabIndex = getTabIndex(title);
        if (tabIndex == -1) {
            return null;
        }

        // The cast holds because createTabView inflates every indicator as a TabView.
        return (TabView) tabHost.getTabWidget().getChildTabViewAt(tabIndex);
    }

    private View createTabView(String title, int iconId) {
        TabView view = (TabView) View.inflate(context, R.layout.tab_item, null);
        view.setTitle(title);
        view.setIcon(iconId);
        return view;
    }

    /**
     * Called once per tab during init with that tab's title, and the returned Bundle is passed to
     * addTab as the fragment's arguments.
     */
    public interface TabArgsProvider {
        Bundle getTabArgs(String title);
    }
}
