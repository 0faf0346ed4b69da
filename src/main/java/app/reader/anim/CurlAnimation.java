package app.reader.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import app.reader.state.PageView.PageType;

/**
 * The "realistic" turn, drawn plainly: the turning page is lifted off along a straight edge with a
 * shadow, uncovering the page under it (no curved paper is rendered).
 */
public class CurlAnimation extends PageAnimation {
    private static final int SHADOW = 24;
    private final Paint shadow = new Paint();

    public CurlAnimation(PageBitmapProvider pages) {
        super(pages);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap current = pages.getBitmap(PageType.current);
        if (pageType == PageType.current) {
            canvas.drawBitmap(current, 0, 0, null);
            return;
        }
        Bitmap under = pageType == PageType.next ? pages.getBitmap(PageType.next) : current;
        Bitmap lifted = pageType == PageType.next ? current : pages.getBitmap(PageType.previous);
        int edge = pageType == PageType.next ? width + offset : offset;
        canvas.drawBitmap(under, 0, 0, null);
        canvas.save();
        canvas.clipRect(0, 0, edge, height);
        canvas.drawBitmap(lifted, edge - width, 0, null);
        canvas.restore();
        shadow.setShader(new LinearGradient(edge, 0, edge + SHADOW, 0, 0x66000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(edge, 0, edge + SHADOW, height, shadow);
    }
}
