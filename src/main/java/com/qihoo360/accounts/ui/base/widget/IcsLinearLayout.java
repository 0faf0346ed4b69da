/*
 * A LinearLayout that lays out and draws its dividers itself. The constructor reads the divider,
 * showDividers and dividerPadding attributes, preferring a themed drawable looked up through
 * ThemeIdRegistry. Before each measure, every child with a divider before it gets a top or left
 * margin equal to the divider's thickness. onDraw then paints the divider into that gap:
 * horizontal strips in vertical orientation, vertical strips otherwise. Of the showDividers flags,
 * only the middle flag has any effect.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.accounts.config.ThemeIdRegistry;
import com.qihoo360.accounts.config.theme.ThemeResource;
import com.qihoo360.accounts.ui.base.resource.ResourceHelper;

public class IcsLinearLayout extends LinearLayout {

    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private int showDividers;
    private int dividerPadding;

    /**
     * The indices 0, 1 and 2 used with the TypedArray below follow this order.
     */
    private static final int[] DIVIDER_ATTRS = {android.R.attr.divider,
    android.R.attr.showDividers, android.R.attr.dividerPadding};

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);

        // The default of none means hasDividerBefore is always false, so no margins are added and
        // nothing is drawn.
        showDividers = a.getInteger(1, LinearLayout.SHOW_DIVIDER_NONE);
        // This is read before setDividerDrawable, and drawing insets the divider's length by it.
        dividerPadding = a.getDimensionPixelSize(2, 0);

        // -1 means the divider attribute was not given, which goes straight to the plain attribute
        // drawable.
        int id = a.getResourceId(0, -1);
        if (id != -1) {
            String resName = context.getResources().getResourceName(id);
            ThemeIdRegistry mThemeIdRegistry = ThemeIdRegistry.getInstance();
            ThemeResource res = mThemeIdRegistry.get(resName);
            // When the registry has no entry for the name, neither branch runs, so the divider
            // stays null and the view skips drawing.
            if (!TextUtils.isEmpty(resName) && res != null) {
               Drawable d = null;
                d = ResourceHelper.getDrawable(context, res);
                if (d != null) {
                    setDividerDrawable(d);
                } else {
                    // Falls back to the attribute's own drawable when the themed resource yields
                    // none.
                    setDividerDrawable(a.getDrawable(0));
                }
            }
        } else {
            setDividerDrawable(a.getDrawable(0));
        }

        a.recycle();
    }

    /**
     * Set a drawable to be used as a divider between items.
     *
     * @see #setShowDividers(int)
     * @param divider
     *            Drawable that will divide each item.
     *
     */
    @Override
    public void setDividerDrawable(Drawable divider) {
        // Compares by identity, so passing the same instance again skips the relayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            // Padding applies only along the divider's length, so the thickness is the
            // intrinsic size.
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // LinearLayout skips onDraw when will-not-draw is set, so the flag must be cleared
        // whenever a divider exists.
        setWillNotDraw(divider == null);
        // Relayout makes onMeasure re-apply margins with the new thickness.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Margins must be set before super measures, or children would not leave room for the
        // dividers.
        addDividerMargins();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Overwrites topMargin or leftMargin, including values from XML, only for children that get a
     * divider; other children's margins are left as they are.
     */
    private void addDividerMargins() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final int position = indexOfChild(child);
            final int orientation = getOrientation();
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            if (hasDividerBefore(position)) {
                if (orientation == LinearLayout.VERTICAL) {
                    layoutParams.topMargin = dividerHeight;
                } else {
                    layoutParams.leftMargin = dividerWidth;
                }
            }
        }
    }

    private boolean hasDividerBefore(int childIndex) {
        boolean result = false;
        final int childCount = getChildCount();
        // Example with three children and the middle flag set: index 0 never gets a divider; index
        // 1 gets one if child 0 is not GONE; index 2 gets one if child 0 or child 1 is not GONE.
        if (childIndex != 0 && childIndex != childCount && (showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            boolean hasVisibleViewBefore = false;
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != View.GONE) {
                    hasVisibleViewBefore = true;
                    break;
                }
            }
            result = hasVisibleViewBefore;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                drawHorizontalDividers(canvas);
            } else {
                drawVerticalDividers(canvas);
            }
        }
        // The framework draws children after onDraw, so dividers lie beneath the child views.
        super.onDraw(canvas);
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children have no divider drawn, and their earlier margins take no space since
            // GONE views are not laid out.
            if (child != null && child.getVisibility() != GONE) {
                final boolean hasDivider = hasDividerBefore(i);
                if (hasDivider) {
                    final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    // The divider fills the margin gap above the child; for example, a child top
                    // of 120 with a margin of 2 gives a strip from 118 to 120.
                    final int top = child.getTop() - layoutParams.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Example: width 300, left and right padding 16 and dividerPadding 8 give horizontal
        // bounds from 24 to 276.
        divider.setBounds(
                getPaddingLeft() + dividerPadding,
                top,
                getWidth() - getPaddingRight() - dividerPadding,
                top + dividerHeight
                );
        divider.draw(canvas);
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                final boolean hasDivider = hasDividerBefore(i);
                if (hasDivider) {
                    final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    // The margin set in addDividerMargins equals dividerWidth, so the strip ends
                    // exactly at the child's left edge.
                    final int left = child.getLeft() - layoutParams.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }
    }

    /**
     * Spans the height inside the padding, inset by dividerPadding. dividerWidth is the intrinsic
     * width alone.
     */
    public void drawVerticalDivider(Canvas canvas, final int left) {
        divider.setBounds(
                left,
                getPaddingTop() + dividerPadding,
                left + dividerWidth,
                getHeight() - getPaddingBottom() - dividerPadding
                );
        divider.draw(canvas);
    }
}
