/*
 * Glide transformation that center-crops a bitmap to the target's aspect ratio and draws it with
 * rounded corners at the bitmap's own resolution, not the target size. transform picks the largest
 * crop of that ratio, scales the radius by crop height over target height, and paints the image
 * through a shader into a pooled bitmap. The corner flags are set after construction, square off
 * the chosen corners, and are part of the disk cache key together with the radius.
 */
package safebox.pwd.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundedCornerTransform implements Transformation<Bitmap> {

    public BitmapPool bitmapPool;
    public float radius;
    // a set flag keeps that corner square instead of rounded
    public boolean cornerTopLeft;
    public boolean cornerTopRight;
    public boolean cornerBottomLeft;
    public boolean cornerBottomRight;

    @Override
    @NonNull
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int width, int height) {
        Bitmap bitmap = resource.get();

        int newWidth = 0;
        int newHeight = 0;
        // Keep the target's aspect ratio by starting from the full bitmap width, and fall back to
        // the full height when the derived height does not fit. For a 200x100 target and a 400x100
        // bitmap, height 400*0.5=200 exceeds 100, so the crop becomes 200x100. The taller-target
        // branch mirrors this with width and height swapped.
        if (width > height) {
            newHeight = (int) (bitmap.getWidth() * (height / (float) width));
            newWidth = bitmap.getWidth();
            if (newHeight > bitmap.getHeight()) {
                newHeight = bitmap.getHeight();
                newWidth = (int) (bitmap.getHeight() * (width / (float) height));
            }
        } else if (width < height) {
            newWidth = (int) (bitmap.getHeight() * (width / (float) height));
            newHeight = bitmap.getHeight();
            if (newWidth > bitmap.getWidth()) {
                newWidth = bitmap.getWidth();
                newHeight = (int) (bitmap.getWidth() * (height / (float) width));
            }
        } else {
            // A square target crops to the shorter bitmap side. For a 100x100 target with radius
            // 40 and a 300x500 bitmap this gives a 300x300 crop, and the radius below becomes
            // 40*300/100=120.
            newWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
            newHeight = newWidth;
        }

        // scale the radius to the size of the cropped bitmap
        float radius = this.radius * ((float) newHeight / (float) height);

        // Reuse a pooled ARGB_8888 bitmap of the crop size when one is available, otherwise
        // allocate one.
        Bitmap targetBitmap = bitmapPool.get(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        if (targetBitmap == null) {
            targetBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(targetBitmap);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // center the crop
        int deltaX = (bitmap.getWidth() - newWidth) / 2;
        int deltaY = (bitmap.getHeight() - newHeight) / 2;
        // Shift the shader so the middle of the source lands at the canvas origin. In the 300x500
        // example deltaY is (500-300)/2=100, so rows 100 to 399 are shown.
        if (deltaX != 0 || deltaY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-deltaX, -deltaY);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Each set flag paints a radius-sized square of image over that corner, hiding the
        // rounding there.
        if (cornerTopLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (cornerTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        if (cornerBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (cornerBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }

        // Wrap for Glide so the bitmap goes back to the same pool when the resource is released.
        return BitmapResource.obtain(targetBitmap, bitmapPool);
    }

    public RoundedCornerTransform(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((RoundedCornerTransform.class.getName() + radius + cornerTopLeft + cornerTopRight + cornerBottomLeft + cornerBottomRight).getBytes(Charset.forName("UTF-8")));
    }
}
