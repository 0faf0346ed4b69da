/*
 * Adds the same space on all four sides of every item, so the gap between two neighbours is twice
 * that value; for example, 8 gives 16.
 */
package app.common.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 类似 {@link android.widget.GridView#setHorizontalSpacing(int)} 的用法
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
