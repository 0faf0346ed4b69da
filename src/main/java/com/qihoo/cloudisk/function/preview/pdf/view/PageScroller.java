/*
 * Coordinates an OverScroller for positions and, during animated scrolls, a ValueAnimator for a
 * zoom value, turning their progress into paired start and end notifications. Each start method
 * first calls stop, then sets isAnimating and reports onScrollStart. The caller polls
 * computeScrollOffset each frame and reads getCurrentX, getCurrentY and getAnimatedFloat while it
 * returns true. The end is reported either by stop or by a later computeScrollOffset call, never
 * twice for one scroll.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Drives fling, spring-back and animated scrolls with an {@link OverScroller} and a
 * {@link ValueAnimator}, notifying a {@link ScrollListener} when a scroll starts and ends.
 */
public class PageScroller {
    // Interpolator shared by the scroller and the value animator.
    private final Interpolator interpolator = new FastOutSlowInInterpolator();
    private ScrollListener listener;
    // Use for fling, spring back and start scroll
    private OverScroller scroller;
    // Animates the float value of start scroll
    private ValueAnimator scrollAnimator;

    // Flags to indicate (start)/(end) of a scroll
    private boolean isAnimating = false;
    /**
     * False only between the poll that sees the scroll finish and the next poll, which then fires
     * onScrollEnd; a stop in that window fires it instead.
     */
    private boolean isEndNotified = true;

    public PageScroller(Context context, ScrollListener listener) {
        this.scroller = new OverScroller(context, interpolator);
        this.listener = listener;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Cancelling a running scroll reports onScrollEnd for it before the new start, so start
        // and end callbacks stay paired.
        stop();

        isAnimating = true;
        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);

        if (listener != null) {
            listener.onScrollStart();
        }
    }

    public void springBack(int startX, int startY,
                           int minX, int maxX, int minY, int maxY) {
        stop();

        isAnimating = true;
        scroller.springBack(startX, startY, minX, maxX, minY, maxY);

        if (listener != null) {
            listener.onScrollStart();
        }
    }

    public void startScroll(float fromZoom, float targetZoom,
                            int fromX, int fromY, int targetX, int targetY) {

        stop();
        isAnimating = true;

        // The same 250 ms drives both the zoom animator and the scroller, so position and zoom
        // finish together.
        long duration = 250;
        scrollAnimator = ValueAnimator.ofFloat(fromZoom, targetZoom).setDuration(duration);
        scrollAnimator.setInterpolator(interpolator);
        scrollAnimator.removeAllUpdateListeners();
        scrollAnimator.start();

        scroller.startScroll(fromX, fromY, targetX - fromX, targetY - fromY, (int) duration);
        if (listener != null) {
            listener.onScrollStart();
        }
    }

    public void stop() {
        scroller.forceFinished(true);

        if (scrollAnimator != null) {
            if (scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }
            scrollAnimator = null;
        }

        // Ends are reported only if a scroll was running or had finished without its end being
        // reported yet, so stop on an idle scroller is silent.
        if ((isAnimating || !isEndNotified) && listener != null) {
            listener.onScrollEnd();
        }

        isAnimating = false;
        isEndNotified = true;
    }

    /**
     * With an animator present, both it and the scroller must be done.
     */
    public boolean isScrollFinished() {
        if (scrollAnimator == null) {
            return scroller.isFinished();
        } else {
            return scroller.isFinished() && !scrollAnimator.isRunning();
        }
    }

    public boolean computeScrollOffset() {
        if (isScrollFinished()) {

            // Detect (end) of scroll
            if (isAnimating) {
                // The first poll after finishing still returns true so the caller applies the
                // final position; onScrollEnd is deferred to the following poll.
                isAnimating = false;
                isEndNotified = false;
                return true;
            }

            if (!isEndNotified) {
                isEndNotified = true;
                if (listener != null)
                    listener.onScrollEnd();
            }

            return false;
        } else {
            // Only the scroller needs stepping here; the ValueAnimator advances on its own.
            scroller.computeScrollOffset();
            return true;
        }
    }

    public int getCurrentX() {
        return scroller.getCurrX();
    }

    public int getCurrentY() {
        return scroller.getCurrY();
    }

    public float getAnimatedFloat() {
        if (scrollAnimator != null) {
            return (float) scrollAnimator.getAnimatedValue();
        } else {
            // NaN means no zoom animation, as during fling or spring-back, whose stop call clears
            // the animator.
            return Float.NaN;
        }
    }

    public boolean isDone() {
        return isScrollFinished();
    }

    public interface ScrollListener {
        /**
         * Called when a scroll action was started
         */
        void onScrollStart();

        /**
         * Called when scroll ended
         */
        void onScrollEnd();
    }
}
