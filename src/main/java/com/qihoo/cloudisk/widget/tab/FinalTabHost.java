package com.qihoo.cloudisk.widget.tab;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host whose tabs are fragments shown in the child with id android.R.id.tabcontent.
 * A tab's fragment is made the first time the tab is shown (or at once when addTab is asked
 * to); switching tabs hides the old fragment and shows the new one, so each keeps its state.
 */
public class FinalTabHost extends TabHost {

    private static final class TabInfo {
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    private final List<TabInfo> tabInfos = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId = android.R.id.tabcontent;

    public FinalTabHost(Context context) {
        super(context);
    }

    public FinalTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager) {
        this.context = context;
        this.fragmentManager = manager;
    }

    /**
     * create = true makes the tab's fragment now; otherwise it is made when the tab is first
     * shown. Nothing is committed until commitTabs.
     */
    public void addTab(TabSpec spec, Class<?> clss, Bundle args, boolean create) {
        TabInfo info = new TabInfo(clss, args);
        String tag = spec.getTag();
        // A fragment kept by the manager (state restore) is taken over.
        info.fragment = fragmentManager.findFragmentByTag(tag);
        tabInfos.add(info);
        addTab(spec);
        if (create && info.fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            info.fragment = instantiate(info);
            ft.add(containerId, info.fragment, tag).hide(info.fragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void commitTabs() {
        fragmentManager.executePendingTransactions();
    }

    private Fragment instantiate(TabInfo info) {
        Fragment f = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), info.clss.getName());
        f.setArguments(info.args);
        return f;
    }

    @Override
    protected void onTabChanged(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo info = tabInfos.get(i);
            if (i == index) {
                if (info.fragment == null) {
                    info.fragment = instantiate(info);
                    ft.add(containerId, info.fragment, tabSpecs.get(i).getTag());
                } else {
                    ft.show(info.fragment);
                }
            } else if (info.fragment != null) {
                ft.hide(info.fragment);
            }
        }
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        return getTabFragment(currentTab);
    }

    public Fragment getTabFragment(int index) {
        if (index < 0 || index >= tabInfos.size()) {
            return null;
        }
        return tabInfos.get(index).fragment;
    }
}
