// Stand-in for the scanner's own native addition to OpenCV's Imgproc ("optimize", the page enhance filter), which no served OpenCV holds: evens out the lighting of a document page with OpenCV's own calls.
package org.opencv.imgproc;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public final class ScanEnhance {
    private ScanEnhance() {
    }

    /**
     * Returns a new Mat: each pixel divided by the blurred background around it (scaled to 255),
     * which whitens the paper and darkens the writing. The source stays as it is. The stand-in
     * does not use rotation or tabBarHeight (the native call received them).
     */
    public static Mat optimize(Mat src, boolean flag, int level, int rotation, int tabBarHeight) {
        Mat background = new Mat();
        int k = Math.max(3, (Math.min(src.cols(), src.rows()) / 8) | 1);
        Imgproc.GaussianBlur(src, background, new Size(k, k), 0);
        Mat dst = new Mat();
        Core.divide(src, background, dst, 255.0);
        background.release();
        return dst;
    }
}
