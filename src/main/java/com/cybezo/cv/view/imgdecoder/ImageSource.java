package com.cybezo.cv.view.imgdecoder;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Helper class used to set the source and additional attributes of an image.
 * Instances can only be created from a bitmap.
 */
public final class ImageSource {

    private final Bitmap bitmap;
    private final Uri uri;

    private final Integer orientation;

    private boolean tiling;
    private int sWidth;
    private int sHeight;
    private Rect sRegion;
    private boolean cached;

    private ImageSource(Bitmap bitmap, boolean cached) {
        this.bitmap = bitmap;
        this.uri = null;
        this.orientation = null;
        this.tiling = false;
        this.sWidth = bitmap.getWidth();
        this.sHeight = bitmap.getHeight();
        this.cached = cached;
    }

    /**
     * Create an instance from a bitmap.
     *
     * @param bitmap image bitmap.
     * @return an {@link ImageSource} instance.
     */
    public static ImageSource fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(bitmap, false);
    }

    protected final Uri getUri() {
        return uri;
    }

    protected final Bitmap getBitmap() {
        return bitmap;
    }

    protected final Integer getOrientation() {
        return orientation;
    }

    protected final boolean isTiled() {
        return tiling;
    }

    protected final int getWidth() {
        return sWidth;
    }

    protected final int getHeight() {
        return sHeight;
    }

    protected final Rect getRegion() {
        return sRegion;
    }

    protected final boolean isPreview() {
        return cached;
    }

}
