package app.reader.anim;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;

import app.reader.state.PageView;
import app.reader.state.PageView.PageType;

/**
 * The page images a turn moves: one bitmap for the previous, current and next page, drawn by the
 * page view when first needed and handed on when a turn completes.
 */
public class PageBitmapProvider {
    private final PageView view;
    private final EnumMap<PageType, Bitmap> bitmaps = new EnumMap<>(PageType.class);
    private final EnumMap<PageType, Boolean> drawn = new EnumMap<>(PageType.class);
    private int width;
    private int height;

    public PageBitmapProvider(PageView view) {
        this.view = view;
    }

    public PageView getView() {
        return view;
    }

    public void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            release();
            this.width = width;
            this.height = height;
        }
    }

    public Bitmap getBitmap(PageType type) {
        Bitmap bitmap = bitmaps.get(type);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            bitmaps.put(type, bitmap);
        }
        if (!Boolean.TRUE.equals(drawn.get(type))) {
            bitmap.eraseColor(Color.TRANSPARENT);
            view.drawPage(bitmap, type);
            drawn.put(type, true);
        }
        return bitmap;
    }

    /** After a turn the images move along by one page; the one that comes into view is drawn anew. */
    public void onPageTurned(boolean forward) {
        PageType from = forward ? PageType.next : PageType.previous;
        PageType to = forward ? PageType.previous : PageType.next;
        Bitmap oldCurrent = bitmaps.get(PageType.current);
        bitmaps.put(PageType.current, bitmaps.get(from));
        bitmaps.put(to, oldCurrent);
        bitmaps.remove(from);
        drawn.clear();
    }

    public void reset() {
        drawn.clear();
    }

    public void release() {
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        drawn.clear();
    }
}
