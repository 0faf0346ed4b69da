/*
 * Arranges child views left to right and starts a new line whenever the next child, margins
 * included, would not fit within the width left after padding. onMeasure walks the children once
 * to size the container, and onLayout repeats the same wrap rule to fill lines and lineHeights
 * before placing each child. Lines are stacked from the top padding, and each line is as tall as
 * its tallest child plus that child's vertical margins. getFirstLineHeight reads lineHeights after
 * a layout pass, or measures the first child directly before one has run.
 */
package com.privelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局
 */

public class FlowLayout extends ViewGroup {
    /**
     * Parallel lists rebuilt by every onLayout: entry i of lines holds the children of line i, and
     * entry i of lineHeights is that line's height including margins.
     */
    public List<List<View>> lines = new ArrayList<>();
    public List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 返回Child View的LayoutParams
     *
     * @param attrs atts
     * @return LayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get MarginLayoutParams because onMeasure, onLayout and
        // getFirstLineHeight all cast child params to that type to read margins.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 获取FlowLayout中第一行中View的高度
     * @return 第一行中View的高度
     */
    public int getFirstLineHeight() {
        requestLayout();
        // Before any layout pass the lists are empty, so the first child is measured with
        // UNSPECIFIED specs to get its natural height, and its top and bottom margins are added.
        if (lineHeights.size() == 0) {
            View child = getChildAt(0);
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            return child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        } else {
            // After layout this is the first line's stored height, which is its tallest child's
            // height plus that child's margins.
            return lineHeights.get(0);
        }
    }

    /**
     * 负责设置子控件的测量模式和大小，根据所有子控件的大小，在ViewGroup上设置自己的测量模式和大小
     *
     * @param widthMeasureSpec  widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //wrap_content
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0; // 由于每行高度可能不同，每换一行增加相应行高
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Example: with 300 px free inside the padding, lineWidth 250 and childWidth 80, 330 >
            // 300 starts a new line. A child wider than the free space on an empty line adds a
            // height of 0 and then sits alone on its own line.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                // 叠加到另一行后判断最大宽度
                width = Math.max(width, lineWidth);
                height += lineHeight;
                // 重新开启一行 重新初始化
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight); // 相同行中找最大高度
            }
            // The last child closes its line here, so with no children the loop never runs and the
            // size is only the padding.
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width); // 最后一个控件 单独判断
                height += lineHeight;
            }
        }

        // EXACTLY keeps the given size, while AT_MOST and UNSPECIFIED use the content size plus
        // padding, and that value is not clamped to the spec size.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width
                        + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop()
                        + getPaddingBottom());
    }

    /**
     * 负责设置子节点的位置
     *
     * @param changed true or false
     * @param l       left
     * @param t       top
     * @param r       right
     * @param b       bottom
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // 清空上一次放置的View,以及其每一行的控件
        lines.clear();
        lineHeights.clear();

        // The actual laid-out width is used here, not the measure spec, with the same
        // margin-inclusive wrap test as onMeasure.
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // 如果已经需要换行
            if (lineWidth + childWidth + params.leftMargin + params.rightMargin >
                    (width - getPaddingLeft() - getPaddingRight())) {
                // 记录当前行的高度和控件
                lineHeights.add(lineHeight);
                lines.add(lineViews);

                lineWidth = 0; //换行
                lineHeight = childHeight + params.topMargin + params.bottomMargin;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + params.leftMargin + params.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);
            lineViews.add(child);
        }
        //处理最后一行
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left;
        int top = getPaddingTop();

        // 设置子View的位置
        int wrapNum = lines.size();
        for (int i = 0; i < wrapNum; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            left = getPaddingLeft();
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children still count toward line breaks above, but here they are not placed
                // and do not advance left.
                if (child.getVisibility() != GONE) {
                    MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

                    int leftChild = left + params.leftMargin;
                    int topChild = top + params.topMargin;
                    int rightChild = leftChild + child.getMeasuredWidth();
                    int bottomChild = topChild + child.getMeasuredHeight();

                    child.layout(leftChild, topChild, rightChild, bottomChild);

                    left += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                }
            }
            // Children are aligned to the top of their line, and the next line begins below the
            // tallest child of this one.
            top += lineHeight;
        }

    }
}
