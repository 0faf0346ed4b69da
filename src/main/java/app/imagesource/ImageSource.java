/*
 * Contract for an image backend that reads an image's size from a Uri, reports readiness, returns
 * a cropped Bitmap for a rectangle and sample size, and can be released.
 */
package app.imagesource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface ImageSource {
    void release();

    Bitmap cropBitmap(Rect sRect, int sampleSize);

    Point readSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    boolean isReady();
}
