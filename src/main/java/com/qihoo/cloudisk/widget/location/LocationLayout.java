package com.qihoo.cloudisk.widget.location;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Draws children in reverse order, so earlier children are drawn on top of later ones.
 */
public class LocationLayout extends LinearLayout {
  public LocationLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setChildrenDrawingOrderEnabled(true);
  }

  @Override public int getChildDrawingOrder(int childCount, int drawingPosition) {
    // With 3 children, drawing position 0 draws child 2, so child 0 is drawn last.
    return childCount - drawingPosition - 1;
  }
}
