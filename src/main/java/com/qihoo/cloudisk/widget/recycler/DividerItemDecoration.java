/*
 * Draws divider strips between list or grid items and reserves room for them. getItemOffsets asks
 * the layout manager whether an item sits in the last column or the last row. It gives a right and
 * a bottom offset of the divider size only where another item follows. onDraw then paints the
 * divider drawable below each attached child, to its right, or both, depending on orientation; 2
 * means both directions. Sizes come from the drawable's intrinsic width and height while
 * customSize stays false.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.HashSet;

/**
 * 间隔显示divider
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Fixed size used only when customSize is true.
     */
    private int dividerSize = 1;
    private boolean customSize = false;
    private int orientation;
    /**
     * Positions last classified as ending a row or a column; getItemOffsets adds or removes each
     * position as it is measured.
     */
    private HashSet<PositionKey> bottomRows = new HashSet<>();
    private HashSet<PositionKey> rightRows = new HashSet<>();
    private Drawable divider;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);

        this.divider = divider;

        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Accepts VERTICAL, HORIZONTAL or 2; any other value throws, including when it comes through
     * the constructor.
     */
    public void setOrientation(int orientation) {
        // 2：横竖两个方向都绘制
        if (orientation == LinearLayoutManager.VERTICAL ||
                orientation == LinearLayoutManager.HORIZONTAL ||
                orientation == 2) {
            this.orientation = orientation;
        } else {
            throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * 同时处理横竖滑动所区别
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {

        if (orientation == LinearLayoutManager.VERTICAL) {//竖向排列时，绘制水平分割线
            drawVertical(c, parent);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {//横向排列时，绘制竖分割线
            drawHorizontal(c, parent);
        } else {//瀑布排列时，绘制全部分割线
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        }
    }


    /**
     * 垂直方向绘制 -- 绘制所有
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Iterates attached children only. Each strip spans the child's width plus its horizontal
        // margins and starts just below its bottom margin. Example: a child bottom of 100 with
        // margin 4 and a 2px drawable gives a strip from 104 to 106.
        final int childCount = parent.getChildCount();
        //遍历所有见
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //划线左右边界坐标
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            //上下边界坐标
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + getDividerHeight();

            //绘制
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private int getDividerWidth() {
        if (customSize) {
            return dividerSize;
        } else {
            return divider.getIntrinsicWidth();
        }
    }

    private int getDividerHeight() {
        if (customSize) {
            return dividerSize;
        } else {
            return divider.getIntrinsicHeight();
        }
    }

    /**
     * 水平方向绘制
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Mirror of drawVertical: a strip of divider width placed right of each child's right
        // margin, spanning its height plus its vertical margins.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //上下边界坐标
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            //左右边界坐标
            final int left = child.getRight() + params.rightMargin;
            final int right = left + getDividerWidth();

            //绘制
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();

            int spanSize = spanSizeLookup.getSpanSize(pos);
            int spanIndex = spanSizeLookup.getSpanIndex(pos, spanCount);

            // An item ends the row when it fills the last span. Example: spanCount 3, spanIndex 2
            // and spanSize 1 give 3; a full-width item at index 0 with size 3 also does.
            return spanSize + spanIndex == spanCount;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Vertical staggered grids count columns by position modulo spanCount; with 3
                // spans, positions 2, 5 and 8 are last.
                return (pos + 1) % spanCount == 0;
            } else {
                // Horizontal staggered grids take the positions from the last full multiple of
                // spanCount onward. Example: 7 items and 3 spans give 6, so only position 6
                // counts.
                childCount = childCount - childCount % spanCount;
                return pos >= childCount;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return pos + 1 == parent.getLayoutManager().getItemCount();
            }
            // A vertical linear list has one column, so every item is last and gets no right
            // offset.
            return true;
        }

        // Any other layout manager gives every item a right offset.
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();

            //最后一行第一个item的位置
            int lastRowStart = childCount - 1;
            while (spanSizeLookup.getSpanIndex(lastRowStart, spanCount) > 0) {
                lastRowStart--;
            }
            return pos >= lastRowStart;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                return pos >= childCount;
            } else {
                return (pos + 1) % spanCount == 0;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                return pos + 1 == parent.getLayoutManager().getItemCount();
            }
            // A horizontal linear list is a single row, so no item gets a bottom offset.
            return true;

        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // spanCount is -1 for non-grid managers; only the grid branches of the checks use it.
        int spanCount = getSpanCount(parent);
        // Uses the adapter's full item count rather than the attached children, so last-row
        // detection accounts for items off screen.
        int childCount = parent.getAdapter().getItemCount();

        PositionKey pk = new PositionKey(itemPosition);

        int right, bottom;
        //右侧
        if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            rightRows.add(pk);
            right = 0;
        } else {
            rightRows.remove(pk);
            right = getDividerWidth();
        }
        //底部
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {//最后一行
            bottomRows.add(pk);
            bottom = 0;
        } else {
            bottomRows.remove(pk);
            bottom = getDividerHeight();
        }

        // Only right and bottom are reserved, matching where drawVertical and drawHorizontal paint
        // relative to each child.
        outRect.set(0, 0, right, bottom);

    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private class PositionKey {
        private int position;

        public PositionKey(int pos) {
            position = pos;
        }

        /**
         * Hashes the decimal string of the position, so equal positions hash equally, consistent
         * with equals.
         */
        @Override
        public int hashCode() {
            return String.valueOf(position).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            return o instanceof PositionKey && ((PositionKey) o).position == position;
        }
    }
}
