/*
 * Crops a Glide bitmap to the aspect ratio of the target view, centred on the source, and paints
 * it through a shader into a rounded-rectangle bitmap. The corner radius is scaled from target
 * size to crop size. transform sizes the crop, takes the output bitmap from Glide's shared
 * BitmapPool and returns it wrapped so the pool can reuse it. updateDiskCacheKey feeds the radius
 * and the four corner flags into the cache key, so instances configured differently do not share
 * cached results.
 */
package com.qihoo.cloudisk.function.safebox.password.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class CornerTransformation implements Transformation<Bitmap> {

    /**
     * Glide's shared pool, taken in the constructor; output bitmaps are requested from it and
     * handed back to it through BitmapResource.
     */
    private BitmapPool bitmapPool;
    /**
     * Radius in target-view pixels; transform rescales it to crop pixels before drawing.
     */
    private float radius;
    /**
     * Corner flags all default to false; when one is true, transform paints an extra rectangle
     * over that rounded corner.
     */
    private boolean squareTopLeft;

    private boolean squareTopRight;

    private boolean squareBottomLeft;

    private boolean squareBottomRight;

    public CornerTransformation(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = 0;
        int height = 0;
        // Example for a 200x100 target: a 400x400 source gives ratio 0.5, width 400 and height
        // 200, which fits. A 400x150 source gives height 200 > 150, so height becomes 150 and
        // width 150 * 2 = 300, a 300x150 crop.
        if (outWidth > outHeight) { //父容器宽大于高, 则当做矩形处理
            float ratio = (float) outHeight / (float) outWidth;
            width = source.getWidth();
            height = (int) (source.getWidth() * ratio);
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = (int) (source.getHeight() * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) { //父容器宽高太高,则当做高矩形处理
            float ratio = (float) outWidth / (float) outHeight;
            width = (int) (source.getHeight() * ratio);
            height = source.getHeight();
            if (width > source.getWidth()) {
                width = source.getWidth();
                height = (int) (source.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else { //父容器宽等于高
            width = Math.min(source.getWidth(), source.getHeight());
            height = width;
        }

        // Scales the radius by crop height over target height, e.g. radius 40 with a crop height
        // of 200 and outHeight 100 becomes 80, so the rounding keeps its proportion to the image
        // at target size.
        float ratio = (float)height /outHeight;
        float radius = this.radius * ratio;

        // Reuses a pooled bitmap of the exact size and config when one exists, and allocates a new
        // one only when the pool returns null.
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Half the excess on each axis centres the crop, e.g. a 400-wide source and a 300-wide
        // crop give dx 50, so the shader is shifted 50 px left.
        int dx = (source.getWidth() - width) / 2;
        int dy = (source.getHeight() - height) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // The rounded rect covers the whole canvas; each corner rectangle after it repaints the
        // same shader pixels, only squaring off that corner.
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (squareTopLeft) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        if (squareTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0f, radius, radius, paint);
        }
        if (squareBottomLeft) {
            canvas.drawRect(0f, canvas.getHeight() - radius,
                    radius, canvas.getHeight(), paint);
        }
        if (squareBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius,
                    canvas.getWidth(), canvas.getHeight(), paint);
        }
        // The source bitmap is left untouched; only the new bitmap is wrapped, so releasing the
        // resource returns it to the pool.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Concatenates class name, radius and all four flags into one UTF-8 string, so a change to
        // any of them yields a different key.
        messageDigest.update((getClass().getName() + radius + squareTopLeft + squareTopRight + squareBottomLeft + squareBottomRight).getBytes(Charset.forName("UTF-8")));
    }
}
