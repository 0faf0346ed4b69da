package com.cybezo.cv.view.imgdecoder.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * An interface for loading images from a URI.
 */
public interface UriDecoder {
    /**
     * Decode a bitmap from a URI.
     *
     * @param context Application context.
     * @param uri     image URI.
     * @return the decoded bitmap
     * @throws PackageManager.NameNotFoundException if the source package cannot be found.
     * @throws IOException if the image cannot be loaded.
     */
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
