package com.privelin.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the current page at the origin and the target page shifted by the drag offset, with a grey
 * line on the seam.
 */
public class SlideAnimation extends ScrollAnimation {

    public SlideAnimation(AnimationContext animationController) {
        super(animationController);
    }

    private final Paint paint = new Paint();

    @Override
    protected void drawSlide(Canvas canvas) {
        canvas.drawBitmap(getCurrentBitmap(), 0, 0, paint);

        paint.setColor(Color.rgb(127, 127, 127));
        if (direction.IsHorizontal) {
            int x = currentX - startX;
            canvas.drawBitmap(getTargetBitmap(), x > 0 ? x - width : x + width, 0, paint);
            // The seam line is drawn only while the target page is partly on screen. For a
            // positive offset it is the target's right edge at x; for a negative offset it is the
            // left edge at x + width.
            if (x > 0 && x < width) {
                canvas.drawLine(x, 0, x, height + 1, paint);
            } else if (x < 0 && x > -width) {
                canvas.drawLine(x + width, 0, x + width, height + 1, paint);
            }
        } else {
            int y = currentY - startY;
            canvas.drawBitmap(getTargetBitmap(), 0, y, paint);
            if (y > 0 && y < height) {
                canvas.drawLine(0, y, width + 1, y, paint);
            } else if (y < 0 && y > -height) {
                canvas.drawLine(0, y + height, width + 1, y + height, paint);
            }
        }
    }
}
