/*
 * Backs a ViewPager with one fragment per tab added through addTab. Each tab's title, fragment
 * class and argument bundle are kept in pages in insertion order. getItem builds a new fragment
 * from them by class name. instantiateItem records whichever fragment the base adapter returns,
 * new or reused, in fragmentCache by position, and getFragmentAt reads from there.
 */
package app.common.util;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于在ViewPager时使用的Adapter<br>
 * 实例化时需要指定Parent Fragment或FragmentActivity，并且调用addTab方法指定tab信息
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Filled by instantiateItem() and keyed by page position. Entries are only overwritten, never removed.
     */
    public HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    public final FragmentActivity activity;
    public final ArrayList<PageInfo> pages = new ArrayList<>();

    public TabPagerAdapter(Fragment parentFragment) {
        // Pages live in the parent's child fragment manager, so they follow the parent fragment's
        // lifecycle.
        super(parentFragment.getChildFragmentManager());
        // getActivity() is null while the parent is detached, so construct this only after the
        // parent is attached.
        activity = parentFragment.getActivity();
    }

    public TabPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
        activity = fragmentActivity;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // pages.get throws for a position out of range rather than returning null.
        PageInfo info = pages.get(position);
        if (info != null) {
            return PageInfo.getName3(info);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo info = pages.get(position);
        // The class must be a Fragment with a public no-argument constructor, because
        // Fragment.instantiate creates it reflectively and sets args on it.
        return Fragment.instantiate(activity, PageInfo.getPageClass(info).getName(), PageInfo.getArgs(info));
    }

    public void addTab(String name, Class<?> pageBackupTypeClass, Bundle args) {
        PageInfo info = new PageInfo(name, pageBackupTypeClass, args);
        pages.add(info);
        // Tabs are only appended; this makes the ViewPager pick up the new count.
        notifyDataSetChanged();
    }

    public static final class PageInfo {
        public final String name;
        public final Class<?> pageClass;
        public final Bundle args;

        public PageInfo(String name, Class<?> pageClass, Bundle args) {
            this.name = name;
            this.pageClass = pageClass;
            this.args = args;
        }

        public static Bundle getArgs(PageInfo info) {
            return info.args;
        }

        public static Class getPageClass(PageInfo info) {
            return info.pageClass;
        }

        public static String getName3(PageInfo info) {
            return info.name;
        }
    }

    /**
     * Returns null until instantiateItem() has produced a fragment for this index.
     */
    public Fragment getFragmentAt(int index) {
        Fragment fragment = fragmentCache.get(index);
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        //取得Fragment
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        //这里暂时保存了Fragment
        fragmentCache.put(position, fragment);
        return fragment;
    }
}
