// Stand-in for OpenCV core's Scalar (the OpenCV native library is not in the tree): four channel values.
package org.opencv.core;

public class Scalar {
    public final double[] val;

    public Scalar(double v0, double v1, double v2, double v3) {
        val = new double[]{v0, v1, v2, v3};
    }

    public static Scalar all(double v) {
        return new Scalar(v, v, v, v);
    }
}
