package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The account panel: a touch-switchable container whose corners are rounded (top-left, top-right,
 * bottom-right, bottom-left radii in px).
 */
public class RcFrameLayout extends BaseTouchFrameLayout {

    public final float[] radii = new float[8];
    public final Path clipPath = new Path();

    public RcFrameLayout(Context context) {
        super(context);
    }

    public void setCornerRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
