package app.reader.anim;

import android.graphics.Canvas;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import app.reader.state.PageView.Direction;
import app.reader.state.PageView.PageType;

/**
 * A page turn of the reader: follows a drag, flings or animates to the next or previous page, and
 * draws the pages it moves. The offset runs from 0 (no turn) to -width (next page fully shown) or
 * +width (previous page fully shown).
 */
public abstract class PageAnimation {

    public enum ScrollState {
        NoScrolling(false),
        ManualScrolling(false),
        /** Turning on to the next page; the page changes when it ends. */
        AnimatedScrollingForward(true),
        /** Turning back to the previous page; the page changes when it ends. */
        AnimatedScrollingBackward(true),
        /** A released drag going back to where it started; no page change. */
        AnimatedScrollingReturn(true);

        public final boolean animated;

        ScrollState(boolean animated) {
            this.animated = animated;
        }
    }

    private static final int BASE_DURATION_MS = 700;

    public final PageBitmapProvider pages;
    public final Scroller scroller;
    public ScrollState state = ScrollState.NoScrolling;
    public Direction direction = Direction.rightToLeft;
    public PageType pageType = PageType.current;
    public int width;
    public int height;
    public int startX;
    public int offset;

    protected PageAnimation(PageBitmapProvider pages) {
        this.pages = pages;
        this.scroller = new Scroller(pages.getView().getContext(), new DecelerateInterpolator());
    }

    public void setup(Direction direction, int width, int height) {
        this.direction = direction;
        this.width = width;
        this.height = height;
    }

    public void startDrag(int x, int y) {
        scroller.forceFinished(true);
        startX = x;
        offset = 0;
        pageType = PageType.current;
        state = ScrollState.ManualScrolling;
    }

    /** The page a drag to (x, y) shows: moving left shows the next page, moving right the previous. */
    public PageType pageTypeAt(int x, int y) {
        int delta = x - startX;
        if (delta < 0) {
            return PageType.next;
        }
        return delta > 0 ? PageType.previous : PageType.current;
    }

    public void moveTo(int x, int y) {
        pageType = pageTypeAt(x, y);
        offset = clamp(x - startX);
    }

    /** Ends a drag: the turn completes when dragged a quarter of the width or flung its way, else goes back. */
    public void fling(int x, int y, int speed, float velocityX) {
        moveTo(x, y);
        if (pageType == PageType.current) {
            abortAnimation();
            return;
        }
        boolean toNext = pageType == PageType.next;
        boolean complete = Math.abs(offset) > width / 4 || (toNext ? velocityX < -1000 : velocityX > 1000);
        if (complete) {
            state = toNext ? ScrollState.AnimatedScrollingForward : ScrollState.AnimatedScrollingBackward;
            animateOffset(toNext ? -width : width, speed);
        } else {
            state = ScrollState.AnimatedScrollingReturn;
            animateOffset(0, speed);
        }
    }

    public void startAnimation(PageType type, int x, int y, int speed) {
        scroller.forceFinished(true);
        pageType = type;
        startX = x;
        offset = 0;
        if (type == PageType.next) {
            state = ScrollState.AnimatedScrollingForward;
            animateOffset(-width, speed);
        } else if (type == PageType.previous) {
            state = ScrollState.AnimatedScrollingBackward;
            animateOffset(width, speed);
        } else {
            state = ScrollState.NoScrolling;
        }
    }

    private void animateOffset(int target, int speed) {
        int distance = target - offset;
        int duration = width == 0 ? 0 : BASE_DURATION_MS * Math.abs(distance) / width / Math.max(1, speed);
        scroller.startScroll(offset, 0, distance, 0, Math.max(1, duration));
    }

    public void computeScroll() {
        if (!state.animated) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
        }
        if (scroller.isFinished()) {
            offset = scroller.getFinalX();
            state = ScrollState.NoScrolling;
        }
    }

    public boolean isRunning() {
        return state != ScrollState.NoScrolling;
    }

    public void abortAnimation() {
        scroller.forceFinished(true);
        state = ScrollState.NoScrolling;
    }

    public ScrollState getScrollState() {
        return state;
    }

    public PageType getPageType() {
        return pageType;
    }

    private int clamp(int value) {
        return Math.max(-width, Math.min(width, value));
    }

    public abstract void draw(Canvas canvas);
}
