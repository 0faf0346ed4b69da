// Stand-in for OpenCV core's Size (the OpenCV native library is not in the tree): width and height.
package org.opencv.core;

public class Size {
    public double width;
    public double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
