package app.reader.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.reader.state.PageView.PageType;

/** The pages slide side by side: the shown page moves out while its neighbour moves in. */
public class SlideAnimation extends PageAnimation {

    public SlideAnimation(PageBitmapProvider pages) {
        super(pages);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap current = pages.getBitmap(PageType.current);
        if (pageType == PageType.next) {
            canvas.drawBitmap(current, offset, 0, null);
            canvas.drawBitmap(pages.getBitmap(PageType.next), offset + width, 0, null);
        } else if (pageType == PageType.previous) {
            canvas.drawBitmap(pages.getBitmap(PageType.previous), offset - width, 0, null);
            canvas.drawBitmap(current, offset, 0, null);
        } else {
            canvas.drawBitmap(current, 0, 0, null);
        }
    }
}
