/*
 * Renders one native MuPDF page into bitmaps. Drawing targets are ARGB_8888 bitmaps reused per
 * output size from a static two-entry cache that all pages share, and callers get an independent
 * copy. Two locks guard the shared state: the cache monitor serializes every render, and the
 * page's own monitor keeps release from destroying the native page while it is being drawn.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.collection.LruCache;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;

import app.pdf.error.PdfClosedException;
import app.pdf.error.PdfException;
import app.pdf.error.PdfRenderException;
import app.common.util.Preconditions;

import java.util.Locale;

public class MuPdfPage implements PdfPage {
    public Page page;
    public int pageNumber;
    /**
     * Set only under this object's lock in release and read under the same lock in renderBitmap,
     * so a render either finishes before release or sees the flag and throws.
     */
    public boolean destroyed = false;
    public RectF bounds;
    /**
     * Format of the copies returned to callers; the shared drawing bitmap itself is always
     * ARGB_8888.
     */
    public Bitmap.Config bitmapConfig;

    // TODO 支持可配置cache大小
    public static final LruCache<String, Bitmap> pageCache = new LruCache<>(2);

    public MuPdfPage(Page page, int pageNumber) {
        this(page, pageNumber, PdfPage.RenderOptions.DEFAULT);
    }

    public MuPdfPage(Page page, int pageNumber,
            RenderOptions options) {
        this.page = page;
        this.pageNumber = pageNumber;
        this.bitmapConfig = options.getConfig();
    }

    public static void clearCache() {
        // Uses the same lock as renderBitmap, so eviction never happens during a draw.
        synchronized (pageCache) {
            pageCache.evictAll();
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            destroyed = true;
            // The flag is set before the native page is freed, inside the lock that renders also
            // hold.
            page.destroy();
        }
    }

    @Override
    public RectF getBounds() {
        // Computed once and memoized; this is not synchronized, so concurrent first calls may each
        // compute it, which only repeats the same result. A failure is wrapped with code 1006 and
        // nothing is stored, so the next call tries again.
        if (bounds == null) {
            try {
                bounds = RectFConverter.toRectF(page.getBounds());
            } catch (Exception e) {
                throw new PdfRenderException(1006, e);
            }
        }
        return bounds;
    }

    @Override
    public Bitmap renderBitmap(Rect clip, float scaleX, float scaleY,
                               int outWidth, int outHeight) {
        // These checks run outside the try block, so bad arguments reach the caller unwrapped
        // instead of as a render error.
        Preconditions.checkNotNull(clip);
        Preconditions.checkArgument(scaleX > 0.0f, "scaleX must > 0.0f, " +
                "current is %s", scaleX);
        Preconditions.checkArgument(scaleY > 0.0f, "scaleY must > 0.0f, " +
                "current is %s", scaleY);
        Preconditions.checkArgument(outWidth > 0, "targetWidth must > 0, " +
                "current is %s", outWidth);
        Preconditions.checkArgument(outHeight > 0, "targetHeight must > 0, " +
                "current is %s", outHeight);
        try {
            // The key depends only on the output size: a 600 by 800 request uses key "600_800" and
            // shares its bitmap with every page drawn at that size.
            String key = String.format(Locale.getDefault(), "%d_%d",
                    outWidth, outHeight);
            // Holding the cache lock for the whole draw keeps two renders of the same size from
            // writing into one bitmap at the same time.
            synchronized (pageCache) {
                // 按尺寸复用绘制用的Bitmap，返回其拷贝
                Bitmap bitmap = pageCache.get(key);

                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(outWidth, outHeight,
                            Bitmap.Config.ARGB_8888);
                    pageCache.put(key, bitmap);
                }
                // Lock order is cache, then page; release takes only the page lock, so these two
                // paths cannot deadlock against each other.
                synchronized (this) {
                    if (isDestroyed()) {
                        throw new PdfClosedException();
                    }
                    NativeDevice dev = new AndroidDrawDevice(bitmap,
                            clip.left, clip.top, 0, 0,
                            clip.right, clip.bottom);

                    Matrix zoom = new Matrix(scaleX, scaleY);
                    try {
                        page.run(dev, zoom, null);
                        // The device is closed before it is destroyed, and the finally block frees
                        // its native resources even when running the page throws.
                        dev.close();
                    } finally {
                        dev.destroy();
                    }
                    // Returns a copy because the cached bitmap is overwritten by the next render
                    // of the same size.
                    return bitmap.copy(bitmapConfig, false);
                }
            }
        } catch (Exception e) {
            // Errors raised on purpose, such as PdfClosedException, keep their codes; anything
            // else becomes a render error with code 1005.
            if (e instanceof PdfException) {
                throw (PdfException) e;
            } else {
                throw new PdfRenderException(1005, e);
            }
        }
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
