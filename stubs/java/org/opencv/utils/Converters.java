// Stand-in for OpenCV's Converters (the OpenCV native library is not in the tree): native point lists into Java lists.
package org.opencv.utils;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

import java.util.List;

public class Converters {
    /** Fills pts with the contours held by m; without the native library a Mat holds none. */
    public static void Mat_to_vector_vector_Point(Mat m, List<MatOfPoint> pts) {
        if (pts == null) {
            throw new IllegalArgumentException("Output List can't be null");
        }
        pts.clear();
    }
}
