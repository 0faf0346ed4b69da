/*
 * Animates a four-corner outline over a transparent SurfaceView, using its own render thread.
 * Callers pass detected corners to setPoints, and computeSteps splits the distance from the drawn
 * corners to the new ones into equal steps, one per frame. The run loop calls drawFrame about
 * every 22 ms; drawFrame moves the corners one step, draws the filled quad and then any thumbnail.
 * The thread waits on frameLock while there is no surface or the view is paused, and wakeRenderer
 * wakes it. pointsLock guards the point lists and step state, and bitmapLock guards the thumbnail.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cybezo.cv.model.PointD;

import d.e.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 使用SurfaceView绘制，
 * 使用单独线程绘制更新
 */
public class ScanInfoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /*单独绘制的线程*/
    public Thread thread;
    /**
     * While true, the render loop waits on frameLock instead of drawing frames.
     */
    public boolean paused = false;
    /**
     * Set on detach, and it ends the run loop, which checks it after waiting and again after each
     * sleep.
     */
    public boolean detached = false;
    /**
     * Set and cleared only by the surface callbacks; while it is null, nothing can be drawn and
     * the loop waits.
     */
    public SurfaceHolder holder;
    public final Object frameLock = new Object();
    public final Object bitmapLock = new Object();
    public final Object pointsLock = new Object();

    public Paint strokePaint, fillPaint;

    /**
     * Latest corners passed to setPoints, in drawing order.
     */
    public final List<PointD> targetPoints = new ArrayList<>();
    /**
     * Corners as currently drawn, moved toward targetPoints by one step each frame.
     */
    public final List<PointD> startPoints = new ArrayList<>();
    /**
     * Every coordinate is divided by this when drawn.
     */
    public float scale = 1;

    public Bitmap thumbnail;

    /**
     * One increment per corner, added once per frame; an empty list means no animation is running.
     */
    public final List<PointD> stepVectors = new ArrayList<>();
    /**
     * Frames left in the current move, counted down by drawFrame.
     */
    public int frameCount = 0;

    /**
     * Counts consecutive empty setPoints calls made while an outline is shown.
     */
    public final AtomicInteger staleCount = new AtomicInteger(0);

    public ScanInfoSurfaceView(Context context) {
        super(context);
        setupHolder();
    }

    public ScanInfoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHolder();
    }

    public ScanInfoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupHolder();
    }

    /**
     * 求frameCount以及start到target的步进向量
     */
    public final void computeSteps() {
        // Cleared first so that any early return leaves no animation running and the outline stays
        // still.
        stepVectors.clear();

        if (startPoints.isEmpty()) {
            return;
        }
        // Steps are built only when both lists hold exactly four corners.
        if (startPoints.size() != 4) {
            return;
        }
        if (targetPoints.isEmpty()) {
            return;
        }
        if (targetPoints.size() != 4) {
            return;
        }
        // 动画帧数
        int frame = (int) Math.floor(6.818181818181818);
        frameCount = frame;

        for (int i = 0; i < 4; i++) {
            PointD start = startPoints.get(i);
            PointD target = targetPoints.get(i);

            double vx = target.x - start.x;
            double vy = target.y - start.y;

            PointD step = new PointD();
            // Example: start x 0 and target x 60 give a step of 10, which reaches 60 after six
            // frames.
            step.x = vx / frame;
            step.y = vy / frame;
            stepVectors.add(step);
        }
    }

    /**
     * 每帧执行一次，更新当前点
     */
    public final List<PointD> advancePoints() {
        // With no steps, the corners are returned unchanged, so the quad is redrawn in place.
        if (stepVectors.isEmpty()) {
            return startPoints;
        }

        if (startPoints.isEmpty()) {
            return startPoints;
        }
        if (startPoints.size() != 4) {
            return startPoints;
        }

        // Steps are added only when there is one step per corner.
        if (startPoints.size() == stepVectors.size()) {
            for (int i = 0; i < 4; i++) {
                PointD cur = startPoints.get(i);
                PointD step = stepVectors.get(i);
                cur.x += step.x;
                cur.y += step.y;
            }
        }

        return startPoints;
    }

    /**
     * Returns without clearing or waking when no outline has been set.
     */
    public synchronized void clearDetected() {
        synchronized (pointsLock) {
            if (targetPoints.isEmpty()) {
                return;
            }

            clearPoints();
        }
    }

    public final void clearPoints() {
        // Emptying both lists makes the next setPoints place the quad directly on its corners.
        targetPoints.clear();
        startPoints.clear();

        wakeRenderer();
    }

    /**
     * 后台线程内绘制下一帧
     */
    public final void drawFrame() {
        SurfaceHolder h = holder;
        if (h == null)
            return;

        Canvas canvas = h.lockCanvas();
        if (canvas != null) {
            try {
                // Clears to full transparency so that earlier frames do not remain and what lies
                // under the surface shows through.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                synchronized (pointsLock) {
                    List<PointD> pts = advancePoints();
                    if (pts != null && !pts.isEmpty()) {
                        drawQuad(canvas, pts);
                    }
                    // Counts down on every frame; once it reaches zero the steps are dropped and
                    // the corners stay where the last step left them.
                    frameCount--;
                    if (frameCount <= 0) {
                        stepVectors.clear();
                    }
                }

                synchronized (bitmapLock) {
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        // Drawn after the quad at the top-left corner, so it covers the quad where
                        // they overlap.
                        canvas.drawBitmap(thumbnail, 0, 0, null);
                    }
                }
            } finally {
                // Placed in finally so the canvas is posted and unlocked even if drawing throws.
                h.unlockCanvasAndPost(canvas);
            }
        }
    }

    public final void drawQuad(Canvas canvas, List<PointD> targetPoints) {
        if (canvas == null || targetPoints == null || targetPoints.size() != 4)
            return;

        // Both paints are built on the first draw and reused afterwards.
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(Color.parseColor("#3296FF"));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(SystemUtils.dpToPx(getContext(), 2.5f));
        }

        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.parseColor("#3296FF"));
            // An alpha of 76 out of 255 gives about 30% opacity.
            fillPaint.setAlpha(76);
        }

        Path path = new Path();
        // Each coordinate is divided by scale, so with scale 2 the point (200,100) is drawn at
        // (100,50); the corners are joined in list order.
        path.moveTo((float) targetPoints.get(0).x / scale, (float) targetPoints.get(0).y / scale);
        path.lineTo((float) targetPoints.get(1).x / scale, (float) targetPoints.get(1).y / scale);
        path.lineTo((float) targetPoints.get(2).x / scale, (float) targetPoints.get(2).y / scale);
        path.lineTo((float) targetPoints.get(3).x / scale, (float) targetPoints.get(3).y / scale);
        path.close();

        // Fill goes first so the stroke stays visible on top.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    public final void setupHolder() {
        SurfaceHolder h = getHolder();
        // Puts the surface above other surface views in the window. The transparent format lets
        // cleared pixels show what lies underneath.
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        h.addCallback(this);
    }

    public final void wakeRenderer() {
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    public void setPoints(final List<PointD> pts, float s) {
        // Set outside pointsLock; it takes effect from the next drawn frame.
        this.scale = s;
        synchronized (pointsLock) {
            if (pts == null || pts.isEmpty()) {
                if (targetPoints.isEmpty()) {
                    staleCount.set(0);
                } else {
                    // While an outline is shown, the fifth empty call in a row (5 > 4) clears it;
                    // any non-empty call resets the count.
                    int missed = staleCount.addAndGet(1);
                    if (missed > 4) {
                        clearPoints();
                    }
                }
                return;
            }

            staleCount.set(0);

            targetPoints.clear();
            // Holds the caller's PointD objects, not copies.
            targetPoints.addAll(pts);

            // After a clear, startPoints shares the same objects as targetPoints, so every step is
            // zero and the quad appears at once; later calls animate from where the quad is drawn.
            if (startPoints.isEmpty()) {
                startPoints.addAll(targetPoints);
            }
            computeSteps();

            wakeRenderer();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // A Thread can run only once, and onDetachedFromWindow drops the reference, so attaching
        // again creates a new one.
        if (thread == null) {
            thread = new Thread(this);
        }
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // detached is set before the wake, so the woken loop sees it and exits.
        wakeRenderer();
        thread = null;
    }

    @Override
    public void run() {
        while (!detached) {
            synchronized (frameLock) {
                // A loop rather than a single wait, so a wake-up that arrives without a surface or
                // while paused makes it wait again.
                while ((holder == null || paused) && !detached) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (detached)
                break;

            // 通过sleep控制帧间隔
            try {
                // A 22 ms gap between frames caps drawing at about 45 frames per second.
                Thread.sleep(22);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checked again because the view may detach while the thread sleeps.
            if (detached)
                break;

            drawFrame();
        }
    }

    public void setPaused(boolean p) {
        paused = p;
        // Wakes a waiting loop so that it rechecks the paused flag.
        wakeRenderer();
    }

    public void setThumbnail(Bitmap b) {
        synchronized (bitmapLock) {
            thumbnail = b;
            wakeRenderer();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (frameLock) {
            // Stored under frameLock so the loop's wait check sees it, then the loop is woken to
            // start drawing.
            this.holder = holder;
            wakeRenderer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (frameLock) {
            this.holder = holder;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (frameLock) {
            // A null holder makes drawFrame return early and the loop wait at its next check.
            this.holder = null;
        }
        // 保持线程在等待
    }
}
