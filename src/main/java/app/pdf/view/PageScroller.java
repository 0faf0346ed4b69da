/*
 * Drives fling, spring-back and timed scrolls through an OverScroller, with a ValueAnimator added
 * for startScroll, and reports start and end to a ScrollListener. Each start method first calls
 * stop, then sets flinging, starts the motion and fires onScrollStart. computeScroll must be
 * called repeatedly while it returns true. Once the scroller and animator are both finished, one
 * call clears flinging and marks the end unreported, and the next fires onScrollEnd, so the end
 * arrives one call after motion stops.
 */
package app.pdf.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class PageScroller {
    public OverScroller scroller;
    public ValueAnimator animator;
    public boolean flinging = false;
    public final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    /**
     * False means a finished motion still awaits its onScrollEnd.
     */
    public boolean notified = true;

    public interface ScrollListener {
        void onScrollStart();
        void onScrollEnd();
    }

    public ScrollListener listener;

    public PageScroller(Context context, ScrollListener listener) {
        scroller = new OverScroller(context, interpolator);
        this.listener = listener;
    }

    public boolean computeScroll() {
        if (isFinished()) {
            // Returning true here asks for one more pass, which then reports the end.
            if (flinging) {
                flinging = false;
                notified = false;
                return true;
            }
            if (!notified) {
                notified = true;
                if (listener != null) {
                    listener.onScrollEnd();
                }
            }
            return false;
        }
        // Advances the scroller so getX and getY return the current position.
        scroller.computeScrollOffset();
        return true;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY, int overX, int overY) {
        // Stopping first lets any earlier motion report its end before the new start.
        stop();
        flinging = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);

        if (listener != null) {
            listener.onScrollStart();
        }

    }

    /**
     * Ends both the scroller and the animator. onScrollEnd fires only if a motion was in progress
     * or its end was not reported yet.
     */
    public void stop() {
        scroller.forceFinished(true);
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }

        // Ending a motion that is still running, or one whose end was never reported, fires
        // onScrollEnd exactly once.
        if ((flinging || !notified) && listener != null) {
            listener.onScrollEnd();
        }

        flinging = false;
        notified = true;
    }

    public float getAnimatedValue() {
        if (animator != null) {
            return (float) animator.getAnimatedValue();
        }
        // NaN signals that no animator exists; only startScroll creates one.
        return Float.NaN;
    }

    public int getX() {
        return scroller.getCurrX();
    }

    public int getY() {
        return scroller.getCurrY();
    }

    public boolean isFinished() {
        if (animator == null) {
            return scroller.isFinished();
        }
        // A timed scroll counts as finished only when its animator has stopped too.
        return scroller.isFinished() && !animator.isRunning();
    }

    public boolean isDone() {
        return isFinished();
    }

    public void springBack(int startX, int startY, int minX, int maxX,
                    int minY, int maxY) {
        stop();
        flinging = true;
        scroller.springBack(startX, startY, minX, maxX, minY, maxY);

        if (listener != null) {
            listener.onScrollStart();
        }

    }

    public void startScroll(float startAnim, float endAnim, int startX, int startY, int endX, int endY) {
        stop();
        flinging = true;
        // Animator and scroller both run 250 ms, so the animated value and position end together.
        animator = ValueAnimator.ofFloat(startAnim, endAnim).setDuration(250);
        animator.setInterpolator(interpolator);
        animator.removeAllUpdateListeners();
        animator.start();
        scroller.startScroll(startX, startY, endX - startX, endY - startY, 250);

        if (listener != null) {
            listener.onScrollStart();
        }
    }

}
