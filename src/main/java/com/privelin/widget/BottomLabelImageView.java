/*
 * Draws an image and, while the label flag is on, paints a translucent strip over the bottom of
 * the view with a bitmap centered in it. initResources loads the strip color and decodes the
 * bitmap once, at construction. onDraw draws the image first so that the strip lands on top. The
 * strip covers labelHeightRatio of the view's height.
 */
package com.privelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

public class BottomLabelImageView extends ImageView {
    public Paint translucentPaint;
    public Paint bitmapPaint;
    public Bitmap labelBitmap;
    public boolean showMiguLabel = false;

    /**
     * Fraction of the view's height taken by the strip; at 0.18 a 200 px tall view gets a strip
     * from y = 164 to 200.
     */
    public float labelHeightRatio = 0.18f;

    public BottomLabelImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public BottomLabelImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    public final void initResources() {
        translucentPaint = new Paint();
        translucentPaint.setColor(getResources().getColor(R.color.migu_label_translucent));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ic_book_migu_bottom);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The image is drawn first so the label covers it.
        super.onDraw(canvas);

        if (showMiguLabel) {
            drawLabel(canvas);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Draws a translucent strip at the bottom with the label bitmap centered in it.
    public final void drawLabel(final Canvas canvas) {
        canvas.drawRect(new Rect(0, (int) (getHeight() * (1.0f - labelHeightRatio)),
                getWidth(), getHeight()), translucentPaint);

        // Centers horizontally, for example a 100 px wide view and a 40 px bitmap give x = 30.
        final int leftPadding = (getWidth() - labelBitmap.getWidth()) / 2;
        final float rawHeight = getHeight() * labelHeightRatio;
        // Centers the bitmap in the strip: at height 200 the strip is 36 px, and a 20 px bitmap
        // gives (36 - 20) / 2 = 8, so top = 200 - 8 - 20 = 172, leaving 8 px above and 8 px below.
        final int topPadding =
                getHeight() - (int) ((rawHeight - labelBitmap.getHeight()) / 2) - labelBitmap.getHeight();
        canvas.drawBitmap(labelBitmap, leftPadding, topPadding, bitmapPaint);
    }

    public void setShowMiguLabel(final boolean showMiguLabel) {
        // Does not call invalidate, so the change shows on the next redraw.
        this.showMiguLabel = showMiguLabel;
    }
}
