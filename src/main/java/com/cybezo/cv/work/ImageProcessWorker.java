/*
 * Base class for jobs that load a scanned image from its original file and pass it to onResult.
 * doWork calls onPrepare and decodes the original path as an RGB_565 bitmap. When ScanInfo reports
 * a partial image or an enhanced one, it runs ContourUtils.perspectiveTransform and swaps in the
 * transformed bitmap. checkStopped between steps lets stop() cut the work short.
 */
package com.cybezo.cv.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.util.BitmapUtils;
import com.cybezo.cv.util.Logger2;
import com.cybezo.opencv.ContourUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public abstract class ImageProcessWorker extends Worker {
    private ScanInfo scanInfo;
    private int targetWidth, targetHeight;
    private Logger2 logger = new Logger2(ImageProcessWorker.class.getSimpleName());

    public ImageProcessWorker( ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
    }

    protected void setTargetSize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    protected void onPrepare() {
    }

    @Override
    public void doWork() {
        Mat rgbMat = null;

        Bitmap targetBitmap = null;
        Bitmap outputBitmap = null;

        try {
            onPrepare();

            logger.start("");
            final Size imageSize = scanInfo.getImageSize();
            scanInfo.getCorners().getPoints();
            final Size outputSize = new Size(imageSize.a, imageSize.b);
            logger.end("");

            final int targetSize = Math.max(targetWidth, targetHeight);
            final double maxSize = Math.max(outputSize.a, outputSize.b);
            checkStopped();
            logger.start("");
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            targetBitmap = BitmapFactory.decodeFile(scanInfo.getOriginalPath(), opt);
            logger.end("");
            logger.log(new Object[]{});

            // The transform runs whenever the scan is cropped or enhanced; a full, unenhanced
            // image goes to onResult exactly as decoded.
            if (!scanInfo.isFullImage() || scanInfo.isEnhanced()) {
                //将bitmap转成Mat 后做透视变换
                checkStopped();
                logger.start("");
                rgbMat = new Mat();
                Utils.bitmapToMat(targetBitmap, rgbMat);
                logger.end("");
                checkStopped();
                logger.start("");
                rgbMat = ContourUtils.perspectiveTransform(rgbMat, scanInfo, 41, 14);
                logger.end("");

                checkStopped();
                logger.start("");
                // A new RGB_565 bitmap is allocated for the transformed Mat and then filled from
                // it by matToBitmap.
                outputBitmap = Bitmap.createBitmap(rgbMat.m(), rgbMat.l(), Bitmap.Config.RGB_565);

                Utils.matToBitmap(rgbMat, outputBitmap);
                rgbMat.g();
                rgbMat = null;
                // The decoded bitmap is recycled only after its replacement is filled. Setting
                // outputBitmap to null stops the finally block from recycling the bitmap that
                // targetBitmap now holds.
                BitmapUtils.recycle(targetBitmap);
                targetBitmap = outputBitmap;
                outputBitmap = null;
                logger.end("");
            }
            checkStopped();
            // On success, onResult receives the bitmap, and this class does not recycle it
            // afterwards.
            onResult(targetBitmap, scanInfo);

        } catch (Exception e) {
            e.printStackTrace();
            // A stop is caught here rather than in Worker.run. Since onResult will not receive the
            // decoded bitmap, it is recycled here.
            if (e instanceof WorkStoppedException) {
                BitmapUtils.recycle(targetBitmap);
            }
        } finally {
            if (rgbMat != null) {
                rgbMat.g();
            }

            // outputBitmap is non-null here only if the transform branch failed between allocating
            // it and the swap.
            BitmapUtils.recycle(outputBitmap);

        }

    }

    public abstract void onResult(Bitmap bitmap, ScanInfo scanInfo);
}
