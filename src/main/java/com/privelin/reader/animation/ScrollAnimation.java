/*
 * Drives scroll-style page turns on top of AnimationProvider. It maps a touch point to the
 * previous or next page from the turn direction and sets the start and current coordinates. In
 * auto modes, each advance call moves the current coordinate by velocity, then scales velocity by
 * a factor taken from the speed, and stops once the offset reaches a bound.
 */
package com.privelin.reader.animation;

import com.privelin.reader.readerview.HorizontalReaderView;

abstract class ScrollAnimation extends AnimationProvider {
    /**
     * Multiplier applied to velocity after each auto step that does not stop; only setSpeed
     * assigns it.
     */
    private float decayRate;

    ScrollAnimation(AnimationContext animationController) {
        super(animationController);
    }

    @Override
    public HorizontalReaderView.PageIndex selectPageIndex(int x, int y) {
        if (direction == null) {
            return HorizontalReaderView.PageIndex.current;
        }
        switch (direction) {
            case rightToLeft:
                // A point to the right of the start means dragging back: for rightToLeft, startX
                // 100 and x 300 give previous.
                return (startX < x) ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
            case leftToRight:
                return (startX < x) ? HorizontalReaderView.PageIndex.next : HorizontalReaderView.PageIndex.previous;
            case up:
                return (startY < y) ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
            case down:
                return (startY < y) ? HorizontalReaderView.PageIndex.next : HorizontalReaderView.PageIndex.previous;
        }
        return HorizontalReaderView.PageIndex.current;
    }

    @Override
    protected void initPositions(Integer x, Integer y) {
        // With either coordinate missing, the start is placed at an edge chosen by the sign of
        // velocity; direction must already be set, since it is dereferenced here.
        if (x == null || y == null) {
            if (direction.IsHorizontal) {
                // Negative velocity on a horizontal turn starts at the right edge (x = width),
                // otherwise at 0.
                x = velocity < 0f ? width : 0;
                y = 0;
            } else {
                x = 0;
                y = velocity < 0f ? height : 0;
            }
        }
        startX = currentX = x;
        startY = currentY = y;
    }

    @Override
    protected void setSpeed(int speed) {
        // The factor is 1.5 raised to speed/4: speed 2 gives about 1.22, so velocity grows 22% per
        // step; speed 0 gives 1 and keeps velocity constant.
        decayRate = (float) Math.pow(1.5, 0.25 * speed);
        // Applies one step at once at the new rate.
        advance();
    }

    @Override
    public void advance() {
        if (!getMode().Auto) {
            return;
        }

        switch (direction) {
            case rightToLeft:
                currentX += (int) velocity;
                break;
            case leftToRight:
                currentX -= (int) velocity;
                break;
            case up:
                currentY += (int) velocity;
                break;
            case down:
                currentY -= (int) velocity;
                break;
        }
        // Forward scrolling runs a full page (width or height); any other auto mode stops at an
        // offset of 0.
        int bound = getMode() == Mode.AnimatedScrollingForward ? (direction.IsHorizontal ? width : height) : 0;
        if (velocity > 0) {
            if (getOffset() >= bound) {
                if (direction.IsHorizontal) {
                    // Snaps exactly to the bound so an overshoot ends on the page edge, e.g. an
                    // offset of 1100 with width 1080 leaves currentX at startX + 1080.
                    currentX = startX + bound;
                } else {
                    currentY = startY + bound;
                }
                stop();
                return;
            }
        } else {
            if (getOffset() <= -bound) {
                if (direction.IsHorizontal) {
                    currentX = startX - bound;
                } else {
                    currentY = startY - bound;
                }
                stop();
                return;
            }
        }
        // Reached only while the animation is still running, so the step that stops it is not
        // scaled.
        velocity *= decayRate;
    }


    @Override
    protected boolean canScroll() {
        return true;
    }
}
