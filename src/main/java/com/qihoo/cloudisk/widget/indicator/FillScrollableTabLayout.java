package com.qihoo.cloudisk.widget.indicator;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip helpers of the upload screens.
 */
public final class FillScrollableTabLayout {
    private FillScrollableTabLayout() {
    }

    /**
     * Turns taps on every tab of the strip on or off (the upload panel locks the tabs while it is up).
     */
    public static void setTabsEnabled(TabLayout tabLayout, boolean enabled) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setEnabled(enabled);
            }
        }
    }
}
