package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one bitmap turned by a right angle and fitted into the view, centred (the picture under the
 * corner editor).
 */
public class PreviewImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private volatile Bitmap bitmap;
    private volatile int rotateAngle;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bmp = bitmap;
        if (bmp == null || bmp.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        boolean turned = rotateAngle % 180 != 0;
        float contentW = turned ? bmp.getHeight() : bmp.getWidth();
        float contentH = turned ? bmp.getWidth() : bmp.getHeight();
        float scale = Math.min(getWidth() / contentW, getHeight() / contentH);
        matrix.reset();
        matrix.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
        matrix.postRotate(rotateAngle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bmp, matrix, paint);
    }
}
