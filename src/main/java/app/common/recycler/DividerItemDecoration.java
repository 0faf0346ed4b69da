package app.common.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashSet;

/**
 * Draws dividers between items and leaves no divider at the right and bottom edges.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only queried and recycled in the constructor; the drawable passed in is what gets drawn.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * HORIZONTAL draws lines under each child, VERTICAL draws lines right of each child, and
     * DIS_BOTH draws both.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 0;
    public static final int DIS_BOTH = 2;

    public Drawable divider;

    public int dividerSize = 1;
    public int orientation;
    /**
     * When true, dividerSize replaces the drawable's intrinsic size for both the offsets and the
     * drawn bounds.
     */
    public boolean useCustomSize = false;

    /**
     * Filled by the offset method below with the positions last found on each edge.
     */
    public HashSet<Position> bottomEdgeItems = new HashSet<Position>();
    public HashSet<Position> rightEdgeItems = new HashSet<Position>();

    /**
     * Creates a divider using the specified orientation and divColor.
     *
     * @param context     Current context
     * @param orientation divider orientation. &lt;code&gt;HORIZONTAL&lt;/code&gt;,
     *                    &lt;code&gt;VERTICAL&lt;/code&gt; or &lt;code&gt;DIS_BOTH&lt;/code&gt;.
     */
    public DividerItemDecoration(Context context, int orientation, Drawable divColor) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = divColor;
        a.recycle();
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        Position position = new Position(itemPosition);
        int right;
        int bottom;

        // Space is reserved only to the right and below, so the last column and last row get none.
        // Left and top stay 0.
        if (isRightEdge(parent, itemPosition, spanCount, childCount)) {// item position is at right edge.
            right = 0;
            rightEdgeItems.add(position);
        } else {
            right = getDividerWidth();
            rightEdgeItems.remove(position);
        }

        if (isBottomEdge(parent, itemPosition, spanCount, childCount)) {// item position is at bottom edge.
            bottom = 0;
            bottomEdgeItems.add(position);
        } else {
            bottom = getDividerHeight();
            bottomEdgeItems.remove(position);
        }
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Any value other than HORIZONTAL or VERTICAL, DIS_BOTH included, draws both.
        if (orientation == HORIZONTAL) {
            drawHorizontalDividers(c, parent);
        } else if (orientation == VERTICAL) {
            drawVerticalDividers(c, parent);
        } else {
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c, parent);
        }
    }

    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // The cast needs RecyclerView layout params on every child. Margins are included so
            // the line spans them too.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;

            // Drawn below the child's bottom margin, inside the space reserved by the bottom
            // offset.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            final int left = child.getRight() + params.rightMargin;
            final int right = left + getDividerWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL && orientation != DIS_BOTH) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public final int getDividerHeight() {
        // A drawable with no intrinsic size reports -1; set useCustomSize for those.
        return useCustomSize ? dividerSize : divider.getIntrinsicHeight();
    }

    public final int getDividerWidth() {
        return useCustomSize ? dividerSize : divider.getIntrinsicWidth();
    }

    /**
     * Returns -1 for non-grid managers; the linear branches below never read spanCount.
     */
    public final int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * In a linear list, a vertical orientation puts every item on the right edge. Otherwise only
     * an item where itemPosition + 1 equals Z() counts.
     */
    public final boolean isRightEdge(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup =
                    ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            int itemSpanSize = lookup.getSpanSize(itemPosition);
            int spanIndex = lookup.getSpanIndex(itemPosition, spanCount);
            // The item is at the right edge when it fills the last span. For example, span size 2
            // at index 1 in a 3-span grid gives 3.
            return (itemSpanSize + spanIndex) == spanCount;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Assumes items fill spans in order, so with 3 spans positions 2, 5 and 8 are
                // rightmost.
                return (itemPosition + 1) % spanCount == 0;
            } else {
                // Rounds down to a multiple of spanCount. With 10 items and 3 spans that gives 9,
                // so only position 9 counts.
                childCount = childCount - childCount % spanCount;
                return itemPosition >= childCount;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager)
                    .getOrientation() != LinearLayoutManager.HORIZONTAL || itemPosition + 1 ==
                    layoutManager.getItemCount();
        }
        return false;
    }

    /**
     * In a linear list, a horizontal orientation puts every item on the bottom edge. Otherwise
     * only an item where itemPosition + 1 equals Z() counts.
     */
    public final boolean isBottomEdge(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int lastLinePosition = childCount - 1;
            GridLayoutManager.SpanSizeLookup lookup =
                    ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            // Walks back to the first position with span index 0, which starts the last row. With
            // 7 uniform items in 3 spans, that is 6.
            while (lookup.getSpanIndex(lastLinePosition, spanCount) > 0) {
                lastLinePosition--;
            }
            return itemPosition >= lastLinePosition;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Same rounding as the horizontal right-edge case: 10 items in 3 spans leaves only
                // position 9 on the bottom.
                childCount = childCount - childCount % spanCount;
                return itemPosition >= childCount;
            } else {
                return (itemPosition + 1) % spanCount == 0;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager)
                    .getOrientation() != LinearLayoutManager.VERTICAL || itemPosition + 1
                    == layoutManager.getItemCount();
        }
        return false;
    }

    /**
     * Compared by value, so a new instance can remove an equal entry from the HashSets. The hash
     * of the decimal string stays consistent with equals.
     */
    public class Position {
        public int position;

        public Position(int position) {
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            return ((o instanceof Position) && ((Position) o).position == position);
        }

        @Override
        public int hashCode() {
            return String.valueOf(position).hashCode();
        }
    }
}
