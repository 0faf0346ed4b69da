package app.cloud.core.common.util.tools;

import android.graphics.Bitmap;

/**
 * Shrinks a bitmap to thumbnail size before it is sent as a WeChat message thumbnail (WeChat
 * refuses thumbnail data above 32 KB).
 */
public class BitmapUtils {
    /** Longest side of a thumbnail when the caller passes no size. */
    public static final int DEFAULT_MAX_SIDE = 150;

    /**
     * @param maxSide longest side in pixels; a value <= 0 takes {@link #DEFAULT_MAX_SIDE}
     * @return the bitmap itself when it already fits, else a scaled copy
     */
    public static Bitmap compress(Bitmap bitmap, int maxSide) {
        int limit = maxSide <= 0 ? DEFAULT_MAX_SIDE : maxSide;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= limit) {
            return bitmap;
        }
        float scale = limit / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
