/*
 * Supplies one state-saving fragment page per Tab, creating each page through the factory inside
 * the host fragment's child manager. Each instantiated page gets its Tab in its arguments under
 * "extra.tab" and receives the current presenter. The adapter keeps a list of live pages, so a
 * presenter that arrives later, or a restore from saved state, can be pushed into pages that
 * already exist. Page titles are built from the tab's string resource and its count.
 */
package com.qihoo.cloudisk.upload.local.state.view.container;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.qihoo.cloudisk.upload.local.state.view.UploadContract.TabView2;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract.UploadPresenterContract;
import com.qihoo.cloudisk.upload.local.state.view.tabs.BaseTabFragment;
import com.qihoo.cloudisk.upload.local.state.view.tabs.TabFragmentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    protected final FragmentActivity activity;
    protected List<Tab> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Holds the live page fragments, added on instantiate and removed on destroy. setPresenter and
     * restoreState walk this list to hand the presenter to existing pages.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(2);
    private UploadPresenterContract presenter;
    private TabFragmentFactory fragmentFactory;

    public TabPagerAdapter(Fragment fragment, TabFragmentFactory factory) {
        super(fragment.getChildFragmentManager());
        // This is the same child manager the superclass uses, kept so restoreState can read back
        // the fragments it re-attached.
        this.fragmentManager = fragment.getChildFragmentManager();
        this.activity = fragment.getActivity();
        this.fragmentFactory = factory;
    }

    public void setTabs(Tab... tabs) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so the list returned
        // by getTabs cannot grow or shrink. notifyDataSetChanged makes the pager read getCount and
        // the pages again.
        this.tabs = Arrays.asList(tabs);
        notifyDataSetChanged();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Tab tab = tabs.get(position);
        return fragmentFactory.createFragment(tab);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each time a page is instantiated, the tab for that position is put into its
        // arguments. The presenter may still be null here, in which case setPresenter supplies it
        // later.
        BaseTabFragment fragment = (BaseTabFragment) super.instantiateItem(container, position);
        // Recorded so that a later setPresenter call can reach this page.
        fragments.add(fragment);

        // A freshly created page may have no arguments, so a Bundle is created and attached before
        // the tab is stored in it.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            fragment.setArguments(bundle);
        }
        bundle.putSerializable("extra.tab", tabs.get(position));

        fragment.setPresenter(presenter);
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // ArrayList.remove(Object) drops the first matching entry, and later presenter updates
        // then skip this page.
        fragments.remove(object);
        super.destroyItem(container, position, object);
    }


    public void setPresenter(UploadPresenterContract presenter) {
        this.presenter = presenter;

        // Only pages that implement TabView2 are updated; other entries in the list are left
        // unchanged.
        for (Fragment fragment : fragments) {
            if (fragment instanceof TabView2) {
                ((TabView2)fragment).setPresenter(presenter);
            }
        }
    }

    public UploadPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        // The list is rebuilt from every fragment in the child manager, which can include
        // fragments of any type, hence the TabView2 check below.
        fragments = new ArrayList<>(fragmentManager.getFragments());

        // With no presenter yet, the host fragment's onViewCreated calls setPresenter later, and
        // that call reaches these pages.
        if (presenter != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TabView2) {
                    ((TabView2)fragment).setPresenter(presenter);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Tab tab = tabs.get(position);

        // A null entry or a tab whose title resource is 0 fails fast with IllegalArgumentException
        // instead of reaching the resource lookup.
        if (tab == null || tab.getTabNameResId() == 0) {
            throw new IllegalArgumentException("tab item invalid on pos=" + position);
        }

        StringBuilder sb = new StringBuilder(activity.getString(tab.getTabNameResId()));
        // For example, a count of 5 gives "Title(5)" and COUNT_NONE gives "Title(…)"; the number
        // is formatted with the default locale.
        if (tab.getCount() != Tab.COUNT_NONE) {
            sb.append(String.format(Locale.getDefault(), "(%d)", tab.getCount()));
        } else {
            sb.append("(…)");
        }
        return sb;
    }
}
