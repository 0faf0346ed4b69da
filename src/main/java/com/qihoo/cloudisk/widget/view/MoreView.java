/*
 * Draws three white dots in a vertical column inside a square view whose side comes from a
 * SquareViewHelper. The paint and the dot radius are set in BaseView's init hooks. The helper is
 * created after those hooks, in each constructor body.
 */
package com.qihoo.cloudisk.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.qihoo.cloudisk.R;
import app.ui.square.SquareViewHelper;

/**
 * 更多View
 */

public class MoreView extends BaseView {
    private SquareViewHelper pointIndicator;
    private Paint dotPaint;
    private int dotRadis;

    public MoreView(Context context) {
        super(context);
        pointIndicator = new SquareViewHelper(this, null);
    }

    public MoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointIndicator = new SquareViewHelper(this, attrs);
    }

    public MoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointIndicator = new SquareViewHelper(this, attrs);
    }

    @Override
    protected void onInitView() {
        dotPaint = new Paint();
    }

    @Override
    protected void onInitData() {
        // Not run in edit mode, which leaves dotRadis at 0 there.
        dotRadis = context.getResources().getDimensionPixelOffset(R.dimen.point_radis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are discarded. The view is always a square of
        // pointIndicator.getSquareSize().
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        pointIndicator.setBaseEdge(1);
        int size = pointIndicator.getSquareSize();
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // onInitView is skipped in edit mode, so the paint can still be missing when drawing.
        if (dotPaint == null) {
            dotPaint = new Paint();
        }
        dotPaint.setColor(Color.parseColor("#66000000"));

        // Dots sit at one third, one half and two thirds of the height. For a height of 90 that
        // gives y = 30, 45 and 60, each centered at getWidth() / 2 in whole pixels.
        float y = getHeight() / 3.f;

        //画点
        dotPaint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2, y, dotRadis, dotPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, dotRadis, dotPaint);
        canvas.drawCircle(getWidth() / 2, y * 2, dotRadis, dotPaint);
    }
}
