package com.qihoo.cloudisk.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab container: keeps the tab specs in order, their indicator views in the tab widget
 * (child with id android.R.id.tabs) and the index of the current tab.
 */
public class TabHost extends LinearLayout {

    /**
     * One tab: its tag and the view shown in the tab widget.
     */
    public class TabSpec {
        private final String tag;
        private View indicator;

        TabSpec(String tag) {
            this.tag = tag;
        }

        public TabSpec setIndicator(View view) {
            this.indicator = view;
            return this;
        }

        public String getTag() {
            return tag;
        }

        View getIndicator() {
            return indicator;
        }
    }

    protected final List<TabSpec> tabSpecs = new ArrayList<>();
    protected FinalTabWidget tabWidget;
    protected int currentTab = -1;

    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    public FinalTabWidget getTabWidget() {
        if (tabWidget == null) {
            tabWidget = (FinalTabWidget) findViewById(android.R.id.tabs);
        }
        return tabWidget;
    }

    public List<TabSpec> getTabSpecs() {
        return tabSpecs;
    }

    public void addTab(TabSpec spec) {
        tabSpecs.add(spec);
        getTabWidget().addTabView(spec.getIndicator());
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public View getCurrentTabView() {
        if (currentTab < 0 || currentTab >= tabSpecs.size()) {
            return null;
        }
        return getTabWidget().getChildTabViewAt(currentTab);
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= tabSpecs.size() || index == currentTab) {
            return;
        }
        currentTab = index;
        getTabWidget().setCurrentTab(index);
        onTabChanged(index);
    }

    /**
     * Called after the current tab changed.
     */
    protected void onTabChanged(int index) {
    }
}
