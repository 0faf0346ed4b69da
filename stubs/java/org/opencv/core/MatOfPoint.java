// Stand-in for OpenCV core's MatOfPoint (the OpenCV native library is not in the tree): a contour as a Mat of points.
package org.opencv.core;

public class MatOfPoint extends Mat {
    public MatOfPoint(long addr) {
        super(addr);
    }
}
