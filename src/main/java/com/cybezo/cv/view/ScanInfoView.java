/*
 * Draws the same filled four-corner outline as an ordinary View, moving the corners with Scroller
 * instances during computeScroll rather than on a separate thread. In computeScroll, each
 * Scroller's position is copied into the matching current point, or the point is snapped to its
 * target once that Scroller has finished. It then invalidates, so onDraw paints the quad and then
 * the thumbnail. This redraw chain keeps going for as long as the scroller, current and target
 * lists are all non-empty.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.cybezo.cv.model.PointD;

import d.e.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanInfoView extends View {

    public Paint strokePaint, fillPaint;

    public final List<PointD> targetPoints = new ArrayList<>();
    /**
     * Corners drawn on each frame, updated from the scrollers.
     */
    public final List<PointD> currentPoints = new ArrayList<>();
    /**
     * One scroller per corner, sharing its index with currentPoints and targetPoints.
     */
    public final List<Scroller> scrollers = new ArrayList<>();
    private final AtomicInteger staleCount = new AtomicInteger(0);
    public float scale = 1;
    public Bitmap thumbnail;

    public ScanInfoView(Context context) {
        super(context);
    }

    public ScanInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getWidth();
        int paddingL = getPaddingLeft();
        int paddingR = getPaddingRight();
        int availW = w - paddingL - paddingR;

        int h = getHeight();
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();
        int availH = h - paddingT - paddingB;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Returning without invalidate here ends the redraw chain.
        if (scrollers.isEmpty() || currentPoints.isEmpty() || targetPoints.isEmpty()) {
            return;
        }

        // Indexed by scroller position, so currentPoints and targetPoints need at least as many
        // entries as there are scrollers.
        for (int i = 0; i < scrollers.size(); i++) {
            Scroller scroller = scrollers.get(i);
            PointD currentPoint = currentPoints.get(i);
            PointD targetPoint = targetPoints.get(i);
            if (scroller.computeScrollOffset()) {
                int currX = scroller.getCurrX();
                int currY = scroller.getCurrY();
                // Scroller positions are integers, so while moving the corners advance in whole
                // units before the scale division.
                currentPoint.x = currX;
                currentPoint.y = currY;
            } else {
                // When a scroller has finished, the corner snaps to its exact target, keeping any
                // fraction that the integer positions would lose.
                currentPoint.x = targetPoint.x;
                currentPoint.y = targetPoint.y;
            }
        }

        // Called on every pass, so each draw triggers computeScroll again while the lists hold
        // points.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!currentPoints.isEmpty()) {
            drawQuad(canvas, currentPoints);
        }

        // Drawn unscaled at the top-left corner, on top of the quad.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            canvas.drawBitmap(thumbnail, 0, 0, null);
        }
    }

    public final void drawQuad(Canvas canvas, List<PointD> targetPoints) {
        if (canvas == null || targetPoints == null || targetPoints.size() != 4) return;

        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(Color.parseColor("#3296FF"));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(SystemUtils.dpToPx(getContext(), 2.5f));
        }

        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.parseColor("#3296FF"));
            // 255 × 0.35 = 89.25, which truncates to an alpha of 89.
            fillPaint.setAlpha((int) (255 * 0.35));
        }

        Path path = new Path();
        // Coordinates are divided by scale, so with scale 2 the point (200,100) is drawn at
        // (100,50).
        path.moveTo((float) targetPoints.get(0).x / scale, (float) targetPoints.get(0).y / scale);
        path.lineTo((float) targetPoints.get(1).x / scale, (float) targetPoints.get(1).y / scale);
        path.lineTo((float) targetPoints.get(2).x / scale, (float) targetPoints.get(2).y / scale);
        path.lineTo((float) targetPoints.get(3).x / scale, (float) targetPoints.get(3).y / scale);
        path.close();

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    public void setThumbnail(Bitmap b) {
        // Does not invalidate, so the new bitmap shows on the next draw.
        thumbnail = b;
    }
}
