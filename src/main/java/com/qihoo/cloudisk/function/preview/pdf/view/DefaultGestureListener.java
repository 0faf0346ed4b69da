/*
 * No-op PageHolder.GestureListener: scroll and layout-change callbacks do nothing, and every
 * single tap is reported as unhandled.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.view.View;

/**
 * @Doc Pdf页面的单击，滚动，布局变化等事件，默认实现
 */

public class DefaultGestureListener implements PageHolder.GestureListener {
    @Override
    public void onScroll(float deltaX, float deltaY) {
    }

    @Override
    public boolean onSingleTap(View pageView, float x, float y) {
        // Returning false leaves the tap unconsumed.
        return false;
    }

    @Override
    public void onLayoutChanged(int viewWidth, int viewHeight, int pageWidth, int pageHeight) {

    }
}
