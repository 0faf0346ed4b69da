// Stand-in for OpenCV core's MatOfPoint2f (the OpenCV native library is not in the tree): a Mat of float points.
package org.opencv.core;

public class MatOfPoint2f extends Mat {
    public MatOfPoint2f(long addr) {
        super(addr);
    }
}
