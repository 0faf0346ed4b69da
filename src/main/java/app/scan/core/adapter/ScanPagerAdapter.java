package app.scan.core.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of the scanned pages; subclasses give the page fragments. makeFragmentName gives
 * the tag under which FragmentPagerAdapter adds a page, so a shown page can be found again.
 */
public abstract class ScanPagerAdapter extends FragmentPagerAdapter {

    public ScanPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
