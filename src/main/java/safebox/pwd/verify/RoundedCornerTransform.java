package safebox.pwd.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import d.b.a.i_2;
import d.b.a.p.g_2;
import d.b.a.p.i.k;
import d.b.a.p.i.m.c_2;

public class RoundedCornerTransform implements g_2<Bitmap> {

    public c_2 bitmapPool;
    public float radius;
    // a set flag keeps that corner square instead of rounded
    public boolean cornerTopLeft;
    public boolean cornerTopRight;
    public boolean cornerBottomLeft;
    public boolean cornerBottomRight;

    @Override
    public k<Bitmap> a(k<Bitmap> resource, int width, int height) {
        Bitmap bitmap = resource.get();

        int newWidth = 0;
        int newHeight = 0;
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
            newWidth = bitmap.getHeight();
            newHeight = bitmap.getHeight();
        }

        // scale the radius to the size of the cropped bitmap
        radius *= (float) newHeight / (float) height;

        Bitmap targetBitmap = bitmapPool.b(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        if (targetBitmap == null) {
            targetBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(targetBitmap);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // center the crop
        int deltaX = (bitmap.getWidth() - newWidth) / 2;
        int deltaY = (bitmap.getHeight() - newHeight) / 2;
        if (deltaX != 0 || deltaY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-deltaX, -deltaY);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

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

        return d.b.a.p.k.e.c_2.d(targetBitmap, bitmapPool);
    }

    public RoundedCornerTransform(Context context, float radius) {
        this.bitmapPool = i_2.j(context).m();
        this.radius = radius;
    }

    @Override
    public String b() {
        return RoundedCornerTransform.class.getName();
    }
}
