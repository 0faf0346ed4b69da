/*
 * Hands image bytes, file paths and Mat handles to native decode, read and write calls, and wraps
 * any returned native handle in a new Mat.
 */
package org.opencv.imgcodecs;

import org.opencv.core.MatOfByte;

import java.io.File;

import org.opencv.core.Mat;

public class Imgcodecs {
    public static Mat a(byte[] bytes) {
        // The byte array is wrapped in a MatOfByte so that its handle can be passed, and the
        // decode flag is fixed at 1.
        return new Mat(nativeImdecode(new MatOfByte(bytes).nativeObj, 1));
    }

    public static Mat b(String path, int flags) {
        return new Mat(nativeImread(path, flags));
    }

    // Creates the parent directory if it is missing before writing the image.
    public static boolean c(String path, Mat mat) {
        // getParentFile returns null for a bare file name, so no directory is created in that
        // case.
        File parentFile = new File(path).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        return imwrite(path, mat.nativeObj);
    }

    public static native boolean imwrite(String path, long matAddr);

    public static native long nativeImdecode(long bufferAddr, int flags);

    public static native long nativeImread(String path, int flags);
}
