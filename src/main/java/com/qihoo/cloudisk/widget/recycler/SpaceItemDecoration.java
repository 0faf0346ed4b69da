/*
 * Gives every item the same spacing on all four sides, so two neighbours end up 2 × spacing apart;
 * for example, 8px spacing leaves a 16px gap.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * 添加一个间隔
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                                RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
