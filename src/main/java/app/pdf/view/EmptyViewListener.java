/*
 * Listener that ignores every page view event: onTouch returns false for every touch, and the
 * scroll and layout callbacks do nothing.
 */
package app.pdf.view;

import android.view.View;

public class EmptyViewListener implements PageView.PageViewEventListener {
    @Override
    public boolean onTouch(View source, float xStart, float touched) {
        return false;
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {

    }
}
