/*
 * Pads every non-header child of a SectionAdapter-backed RecyclerView by 4 pixels on each side and
 * gives header rows no offset.
 */
package com.qihoo.cloudisk.widget.section;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    private final SectionAdapter sectionAdapter;

    public SectionItemDecoration(SectionAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed can report -1 here; no header sits at -1, so it still gets
        // padding.
        int position = parent.getChildAdapterPosition(view);
        if (sectionAdapter.isSectionHeader(position)) {
            return;
        }
        outRect.left = 4;
        outRect.top = 4;
        outRect.right = 4;
        outRect.bottom = 4;
    }
}
