// Stand-in for OpenCV core's Point (the OpenCV native library is not in the tree): a 2D point.
package org.opencv.core;

public class Point {
    public double x;
    public double y;

    public Point() {
    }
}
