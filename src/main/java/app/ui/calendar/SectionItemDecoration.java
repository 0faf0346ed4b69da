/*
 * Gives every non-header child of a sectioned grid a 4-pixel offset on each side. Header rows get
 * no offset, so they sit flush across the list.
 */
package app.ui.calendar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    public final SectionedGridAdapter adapter;

    public SectionItemDecoration(SectionedGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (adapter.isHeaderPosition(position)) {
            return;
        }
        outRect.left = 4;
        outRect.top = 4;
        outRect.right = 4;
        outRect.bottom = 4;
    }
}
