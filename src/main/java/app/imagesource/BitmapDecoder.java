/*
 * Contract for turning a Uri into a Bitmap, with package lookup and I/O failures passed to the
 * caller.
 */
package app.imagesource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface BitmapDecoder {
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
