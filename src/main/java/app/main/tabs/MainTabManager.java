/*
 * Builds and drives the main screen's tab bar on a FinalTabHost. setupTabs must run first: it
 * creates one tab per entry of three index-aligned arrays (title, icon, fragment class), uses the
 * title as the tab's tag and asks the BundleProvider for the tab's arguments. Tab clicks and
 * selectTabAt both end in selectTab. selectTab finds the tab by tag, lets the target fragment
 * refresh or load depending on whether it was already current, switches tabs and animates the
 * icon. All name lookups go through the tab specs, so names must match the titles exactly.
 */
package app.main.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.TabView;
import com.qihoo.cloudisk.widget.tab.FinalTabHost;
import com.qihoo.cloudisk.widget.tab.FinalTabWidget;
import com.qihoo.cloudisk.widget.tab.TabHost;

import app.common.util.Analytics;
import app.core.Bootstrap;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.BaseFileFragment;
import app.file.ui.FileListFragment2;
import app.file.ui.share.SharedFolderFragment;
import app.account4.AccountFragment;
import app.recent.ui.RecentFragment;
import app.transport.ui.TransportFragment;

public class MainTabManager {

    /**
     * Supplies each tab's fragment arguments, keyed by tab title. setupTabs calls it once per tab.
     */
    public interface BundleProvider {

        public Bundle provideBundle(final String tabName);

    }

    public final Context context;

    public final FinalTabHost tabHost;

    public final FragmentManager fragmentManager;

    public final BundleProvider bundleProvider;

    /**
     * The three arrays are parallel: index i of each describes the same tab, so they must keep the
     * same order. The titles also serve as tab tags and are matched by value in refreshTabFragment
     * and updateTabState.
     */
    public String[] tabTitles = new String[]{
            "\u6587\u4ef6",
            "\u6700\u8fd1",
            "\u5171\u4eab",
            "\u4f20\u8f93",
            "\u6211\u7684"
    };

    public int[] tabIcons = new int[]{
            R.drawable.tab_home,
            R.drawable.tab_recent,
            R.drawable.tab_share,
            R.drawable.tab_transport,
            R.drawable.tab_account
    };

    public Class<?>[] tabClasses = new Class<?>[]{
            FileListFragment2.class,
            RecentFragment.class,
            SharedFolderFragment.class,
            TransportFragment.class,
            AccountFragment.class
    };

    public MainTabManager(
            final Context context,
            final FinalTabHost tabHost,
            final FragmentManager fragmentManager,
            final BundleProvider bundleProvider,
            final Bootstrap bootstrap
    ) {
        super();
        this.context = context;
        this.tabHost = tabHost;
        this.fragmentManager = fragmentManager;
        this.bundleProvider = bundleProvider;
    }

    public void setupTabs() {
        tabHost.setup(context, fragmentManager);

        // Clicks go through selectTab so that reclick handling and the icon animation apply.
        tabHost.getTabWidget().setOnClickTabListener(new FinalTabWidget.OnClickTabListener() {
            @Override
            public boolean onClickTab(int index, View view) {
                selectTab(tabNameAt(index));
                return true;
            }
        });

        // The loop is bounded by tabTitles.length, so tabIcons and tabClasses need at least as
        // many entries.
        for (int i = 0; i < tabTitles.length; i++) {
            String title = tabTitles[i];
            int icon = tabIcons[i];
            final TabHost.TabSpec firstTab = tabHost.newTabSpec(tabTitles[i]);
            firstTab.setIndicator(createTabView(title, icon));
            tabHost.addTab(firstTab, tabClasses[i], bundleProvider.provideBundle(title), false);
        }
        tabHost.commitTabs();
    }

    /**
     * Inflates a TabView for one tab. The parameter named driverId receives the tab title.
     */
    public final View createTabView(
            final String driverId,
            final int resId) {
        TabView tabView = (TabView) View.inflate(context, R.layout.tab_item, null);
        tabView.setTitle(driverId);
        tabView.setIcon(resId);
        return tabView;
    }

    /**
     * Out-of-range indexes are ignored, because tabNameAt returns null for them.
     */
    public void selectTabAt(final int index) {
        final String name = tabNameAt(index);
        if (name == null) {
            return;
        }
        selectTab(name);
    }

    public void selectTab(final String tabName) {
        final int index = indexOfTab(tabName);
        if (index == -1) {
            return;
        }

        // Must be computed before setCurrentTab; after the switch the target would always look
        // current.
        final boolean sameTab = index == getCurrentTab();
        // Runs before setCurrentTab, while getCurrentTab still reports the previous tab.
        updateTabState(tabName, sameTab);

        tabHost.setCurrentTab(index);

        // The scale animation plays only when moving to a different tab, not on a reclick.
        if (!sameTab) {
            final View tabIcon = tabHost.getCurrentTabView().findViewById(R.id.tab_icon);
            final Animation tabScale = AnimationUtils.loadAnimation(context, R.anim.tab_scale);
            tabIcon.startAnimation(tabScale);
        }
    }

    /**
     * Reloads the file list only for the first or third title. The fragment must be an added
     * BaseFileFragment whose list fragment exists and is alive. Other tabs and out-of-range
     * indexes do nothing.
     */
    public void refreshTabFragment(int index) {
        String tabName = tabNameAt(index);
        if (tabName == null) {
            return;
        }
        if (tabName.equals("\u6587\u4ef6") || tabName.equals("\u5171\u4eab")) {
            Fragment fragment = getFragmentAt(indexOfTab(tabName));
            if (fragment instanceof BaseFileFragment && fragment.isAdded()) {
                AbstractFileListFragment listFragment = ((BaseFileFragment) fragment).getFileListFragment();
                if (listFragment != null && listFragment.isAlive()) {
                    listFragment.reloadList();
                }
            }
        }
    }

    /**
     * Handles the target tab before it becomes current. On a reclick, the first and third tabs
     * refresh their current content and the second tab stops refreshing. On a switch, the fifth
     * tab refreshes its data, and the second tab loads data and logs recent_page_show. That event
     * is logged even when the fragment is not yet added.
     */
    public final void updateTabState(final String tabName, final boolean reclick) {
        final Fragment fragment = getFragmentAt(indexOfTab(tabName));
        if (reclick) {
            switch (tabName) {
                case "\u5171\u4eab":
                case "\u6587\u4ef6":
                    if (fragment instanceof BaseFileFragment) {
                        if (fragment.isAdded()) {
                            ((BaseFileFragment) fragment).refreshCurrent();
                        }
                    }
                    break;
                case "\u6700\u8fd1":
                    if (fragment instanceof RecentFragment && ((RecentFragment) fragment).isAlive()) {
                        ((RecentFragment) fragment).stopRefreshing();
                    }
                    break;
            }
        } else {
            if ("\u6211\u7684".equals(tabName)) {
                if (fragment instanceof AccountFragment && fragment.isAdded()) {
                    ((AccountFragment) fragment).refreshData();
                } else if (fragment instanceof FileListFragment2 && fragment.isAdded()) {
                    ((FileListFragment2) fragment).loadOverdueState();
                }
            } else if ("\u6587\u4ef6".equals(tabName)) {
                if (fragment instanceof FileListFragment2 && fragment.isAdded()) {

                }
            } else if ("\u6700\u8fd1".equals(tabName)) {
                if (fragment instanceof RecentFragment && fragment.isAdded()) {
                    ((RecentFragment) fragment).loadData();
                }
                Analytics.onEvent(context, "recent_page_show");
            }
        }
    }

    /**
     * Tags come from the tab specs that setupTabs created from the titles. Any index outside 0 to
     * size-1, including -1, yields null.
     */
    public final String tabNameAt(final int index) {
        if (index >= 0 && index < tabHost.getTabSpecs().size()) {
            return tabHost.getTabSpecs().get(index).getTag();
        }
        return null;
    }

    /**
     * Linear search by tag that returns -1 when no tab matches. tabName must be non-null because
     * equals is called on it.
     */
    public final int indexOfTab(final String tabName) {
        for (int i = 0; i < tabHost.getTabSpecs().size(); ++i) {
            if (tabName.equals(tabNameAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    public Fragment getCurrentFragment() {
        return tabHost.getCurrentFragment();
    }

    public final Fragment getFragmentAt(final int index) {
        return tabHost.getTabFragment(index);
    }

    /**
     * Returns null for an unknown name; otherwise returns the tab widget's child at the same
     * index, cast to TabView.
     */
    public TabView getTabView(final String tabName) {
        final int index = indexOfTab(tabName);
        if (index == -1) {
            return null;
        }
        return (TabView) tabHost.getTabWidget().getChildTabViewAt(index);
    }

    /**
     * Unknown tab names are silently ignored.
     */
    public void setTabCount(final String tabName, final long count) {
        final TabView tabView = getTabView(tabName);
        if (tabView != null) {
            tabView.setCountIndicator(count);
        }
    }

}
