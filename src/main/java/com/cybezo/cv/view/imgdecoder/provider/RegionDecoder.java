package com.cybezo.cv.view.imgdecoder.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/**
 * Interface for classes that can decode regions of images.
 */
public interface RegionDecoder {

    /**
     * Initialise the decoder and read the size of the image.
     *
     * @param context application context.
     * @param uri URI to decode.
     * @return a Point in which the x and y dimensions are set to the width and height of the image
     * @throws PackageManager.NameNotFoundException if the source package cannot be found.
     * @throws IOException if the image cannot be read.
     */
    Point getSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    /**
     * Decode a region of the image with the given sample size i.e. returned bitmap / original bitmap.
     *
     * @param sRect       the region to decode.
     * @param sampleSize the sample size to decode at i.e. returned bitmap / original bitmap.
     * @return the decoded bitmap
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder has been initialised and is ready to decode regions.
     */
    boolean isReady();

    /**
     * Indicates that no more decode operations will be required, the decoder should
     * release any resources it is using.
     */
    void recycle();

}
