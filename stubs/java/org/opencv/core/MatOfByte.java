// Stand-in for OpenCV core's MatOfByte (the OpenCV native library is not in the tree): bytes as a one-column Mat.
package org.opencv.core;

public class MatOfByte extends Mat {
    public MatOfByte(byte... bytes) {
        super(0L);
    }
}
