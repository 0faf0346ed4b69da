/*
 * Turns PageView touch events into drags, flings and taps. ACTION_DOWN records the start point and
 * starts velocity tracking. ACTION_MOVE past the touch slop starts a drag on the page animation
 * and moves it. ACTION_UP flings a drag to its end, or treats a short touch as a tap, whose screen
 * zone selects previous page, next page or the menu. canScrollTo guards each move and fling: at a
 * chapter bound or outside NORMAL mode it aborts the animation, hands the turn to the page
 * controller and sets edgeReached. That flag blocks movement until ACTION_UP or ACTION_CANCEL
 * clears it.
 */
package app.reader.state;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.reader.anim.PageAnimation;
import app.reader.state.PageView.PageType;
import app.common.util.ScreenUtil;

public class TouchHandler {
    public PageView pageView;

    public int startX, startY;
    public VelocityTracker velocityTracker = null;
    public boolean dragging;
    public boolean edgeReached = false;
    public float velocityX;
    public int touchSlop;
    public MotionEvent currentEvent;
    /**
     * Squared so a tap can be tested against squared distance without a square root.
     */
    public int touchSlopSq; // 判定是否拖动的阀值, 超过是拖动

    public TouchHandler(PageView view) {
        pageView = view;

        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        touchSlopSq = touchSlop * touchSlop;
    }

    public MotionEvent getEvent() {
        return currentEvent;
    }

    public boolean handleTouch(MotionEvent event) {
        currentEvent = event;
        // ACTION_MOVE relies on ACTION_DOWN having created the velocity tracker.
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        int id = event.getPointerId(index);
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                startX = x;
                startY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                // With 1000 as the unit, velocityX is in pixels per second and is later used by
                // the fling.
                velocityTracker.computeCurrentVelocity(1000);
                velocityX = velocityTracker.getXVelocity(id);
                velocityTracker.getYVelocity(id);

                // Drag detection tests each axis on its own, but the tap test on ACTION_UP uses
                // squared distance. With a slop of 8 and a move of 7 on both axes, this is neither
                // a drag nor a tap (98 > 64).
                boolean moved = Math.abs(startX - x) > touchSlop | Math.abs(startY - y) > touchSlop;
                if (!dragging && moved) {
                    beginDrag(startX, startY);
                    dragTo(x, y);
                } else if (dragging) {
                    dragTo(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    // Once an edge was reached the controller has already taken over, so no fling
                    // is started.
                    if (dragging && edgeReached == false) {
                        settleTo(x, y);
                    } else if (!dragging && (x - startX) * (x - startX) + (y - startY) * (y - startY) < touchSlopSq) {
                        handleTap(event);
                    }
                    edgeReached = false;
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                edgeReached = false;
                dragging = false;
                break;
        }

        return true;
    }

    public final void beginDrag(int x, int y) {
        startDragAnimation(x, y);
    }

    /**
     * Finishes a running animation, committing its page, before the new drag reuses the same
     * provider.
     */
    public final void startDragAnimation(int x, int y) {
        PageAnimation provider = pageView.getAnimationProvider();
        if (provider.isRunning()) {
            PageAnimation.ScrollState oldStatus = provider.getScrollState();
            pageView.handleAnimationEnd(provider, oldStatus);
            pageView.postInvalidate();
        }

        provider.setup(PageView.Direction.rightToLeft, pageView.getWidth(), pageView.getHeight());
        provider.startDrag(x, y);
        dragging = true;
        edgeReached = false;
    }

    public final void dragTo(int x, int y) {
        dragBy(x, y);
    }

    public final void settleTo(int x, int y) {
        animateTo(x, y, pageView.getAnimationSpeed());
    }

    /**
     * Asks the animation which page the finger position leads to, and moves only if that direction
     * is allowed.
     */
    public void dragBy(int x, int y) {
        PageAnimation ap = pageView.getAnimationProvider();
        PageType p = ap.pageTypeAt(x, y);
        if (canScrollTo(p)) {
            ap.moveTo(x, y);
            pageView.postInvalidate();
        }
    }

    /**
     * Uses the page type the drag settled on and the last horizontal velocity.
     */
    public void animateTo(int x, int y, int speed) {
        PageAnimation ap = pageView.getAnimationProvider();
        PageType p = ap.getPageType();
        if (canScrollTo(p)) {
            ap.fling(x, y, speed, velocityX);
            pageView.postInvalidate();
        }
    }

    /**
     * After an edge has been reached, every call returns false until the gesture ends.
     */
    public final boolean canScrollTo(PageType dir) {
        if (edgeReached) {
            return false;
        }
        if (pageView.curChapter == null) {
            return false;
        }

        if (dir == PageType.next 
                && (!pageView.isNormalMode() || pageView.curPageIdx == pageView.curChapter.getPageCount() - 1)) {
            pageView.getAnimationProvider().abortAnimation();// 立即回弹
            if (pageView.pageController != null) {
                pageView.pageController.nextPage();
            }
            edgeReached = true;
            return false;
        } else if (dir == PageType.previous 
                && (!pageView.isNormalMode() || pageView.curPageIdx == 0)) {
            pageView.getAnimationProvider().abortAnimation();// 立即回弹
            if (pageView.pageController != null) {
                pageView.pageController.prevPage();
            }
            edgeReached = true;
            return false;
        }
        return true;
    }

    /**
     * Example at 1080x1920: third is 360, twoThirds 720, fifth 384. Previous covers the top-left
     * strip (0-720, 0-384) and the left column below it (0-360, 385-1920). Next covers the bottom
     * strip (361-1080, 1536-1920) and the right column (721-1080, 0-1537). Rect.contains excludes
     * the right and bottom edges. The centre and any gap between zones open the menu.
     */
    public final void handleTap(MotionEvent e) {
        final int height = ScreenUtil.getScreenHeight();
        final int width = ScreenUtil.getScreenWidth();

        final int third = width / 3;
        final int twoThirds = third * 2;
        final int fifth = height / 5;

        Rect tl = new Rect(0, 0, twoThirds, fifth);
        Rect c = new Rect(0, fifth + 1, third, height);
        Rect br = new Rect(third + 1, height - fifth, width, height);
        Rect tr = new Rect(twoThirds + 1, 0, width, height - fifth + 1);

        int x = (int) e.getX();
        int y = (int) e.getY();

        if (tl.contains(x, y) || c.contains(x, y)) {
            if (pageView.pageController != null) {
                pageView.pageController.prevPage();
            }
        } else if (br.contains(x, y) || tr.contains(x, y)) {
            if (pageView.pageController != null) {
                pageView.pageController.nextPage();
            }
        } else {
            if (pageView.menuRequestListener != null) {
                pageView.menuRequestListener.onMenuRequest(PageReader.MenuRequestListener.MenuItem.Menu);
            }
        }
    }
}
