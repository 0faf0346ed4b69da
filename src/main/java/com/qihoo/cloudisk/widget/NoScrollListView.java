/*
 * A vertical LinearLayout that creates one child per adapter position, with no recycling or
 * scrolling of its own. Each rebuild removes all children and asks the adapter for a fresh view
 * for every position. A data-set observer registered on the current adapter rebuilds on change and
 * clears on invalidation. fillItems is the hook that subclasses replace to change the arrangement.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 自定义ListView，可避免出现滑动冲突问题；不支持拖动和滚动
 */
public class NoScrollListView extends LinearLayout {
    public ListAdapter adapter;
    /**
     * Registered only with the current adapter: onChanged rebuilds every child, and onInvalidated
     * just removes them.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            removeAllViews();
        }
    };

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public NoScrollListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void fillItems() {
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getCount();
        for (int p = 0; p < itemCount; p++) {
            // convertView is always null, so the adapter builds a new view each time.
            View subItemView = adapter.getView(p, null, this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            addView(subItemView, layoutParams);
        }
    }

    public void refreshItems() {
        // Removing first keeps a rebuild from stacking new item views under the old ones.
        removeAllViews();
        fillItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered before the swap so that its changes no longer rebuild
        // this view; a null adapter leaves the view empty.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        refreshItems();
    }
}
