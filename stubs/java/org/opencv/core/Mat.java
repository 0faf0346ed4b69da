// Stand-in for OpenCV core's Mat (the OpenCV native library is not in the tree): a handle to native image data.
package org.opencv.core;

public class Mat {
    public final long nativeObj;

    public Mat(long addr) {
        nativeObj = addr;
    }

    /** Drops the native data; without the native library there is none to free. */
    public void release() {
    }
}
