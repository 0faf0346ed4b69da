/*
 * Forwards image-processing calls to native methods, unpacking Mat handles, Size, Point and Scalar
 * into primitive arguments. Results go into Mats the caller supplies, or into new Mats built from
 * returned native handles. Shorter overloads fill in fixed defaults and delegate to a fuller one,
 * as b does to c, l to m and n to o.
 */
package org.opencv.imgproc;

import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.utils.Converters;

import java.util.List;

import org.opencv.core.Mat;

public class Imgproc {
    /**
     * Both thresholds are forwarded unchanged, and the native Canny call writes its result into
     * edges.
     */
    public static void a(Mat src, Mat edges, double lowThreshold, double highThreshold, int apertureSize, boolean l2Gradient) {
        CannyNew(src.nativeObj, edges.nativeObj, lowThreshold, highThreshold, apertureSize, l2Gradient);
    }

    public static native void CannyNew(long srcAddr, long edgesAddr, double lowThreshold, double highThreshold, int apertureSize, boolean l2Gradient);

    public static void b(Mat src, Mat dst, Size kernelSize, double sigmaX) {
        // Fixes sigmaY at 0, which OpenCV reads as "reuse sigmaX", and borderType at 4, so b(src,
        // dst, new Size(5, 5), 1.5) becomes c(src, dst, size, 1.5, 0.0, 4).
        c(src, dst, kernelSize, sigmaX, 0.0d, 4);
    }

    public static void c(Mat src, Mat dst, Size kernelSize, double sigmaX, double sigmaY, int borderType) {
        GaussianBlur(src.nativeObj, dst.nativeObj, kernelSize.width, kernelSize.height, sigmaX, sigmaY, borderType);
    }

    public static native void GaussianBlur(long srcAddr, long dstAddr, double kernelWidth, double kernelHeight, double sigmaX, double sigmaY, int borderType);

    public static void d(Mat src, Mat lines, double rho, double theta, int threshold, double minLineLength, double maxLineGap) {
        // The native call writes the detected segments into lines, and rho, theta and threshold
        // are not checked here.
        HoughLinesPer(src.nativeObj, lines.nativeObj, rho, theta, threshold, minLineLength, maxLineGap);
    }

    public static native void HoughLinesPer(long srcAddr, long linesAddr, double rho, double theta, int threshold, double minLineLength, double maxLineGap);

    public static void e(Mat src, Mat dst, int ddepth, int dx, int dy) {
        Sobel_2(src.nativeObj, dst.nativeObj, ddepth, dx, dy);
    }

    public static native void Sobel_2(long srcAddr, long dstAddr, int ddepth, int dx, int dy);

    public static native void approxPolyDP(long curveAddr, long approxCurveAddr, double epsilon, boolean closed);

    public static native double arcLength(long curveAddr, boolean closed);

    public static native double contourArea(long contourAddr, boolean oriented);

    public static native void cvtColor(long srcAddr, long dstAddr, int code, int dstChannels);

    public static native void cvtColorTwoPlane(long yAddr, long uvAddr, long dstAddr, int code);

    public static native void dilate(long srcAddr, long dstAddr, long kernelAddr, double anchorX, double anchorY, int iterations, int borderType, double borderValue0, double borderValue1, double borderValue2, double borderValue3);

    public static native long findContours(long imageAddr, long hierarchyAddr, int mode, int method, double offsetX, double offsetY);

    public static native long getStructuringElement(int shape, double width, double height, double anchorX, double anchorY);

    public static native void medianBlur(long srcAddr, long dstAddr, int kernelSize);

    public static native long optimize(long srcAddr, boolean flag, int value1, int value2, int value3);

    public static native void resize(long srcAddr, long dstAddr, double width, double height, double scaleX, double scaleY, int interpolation);

    public static native double threshold(long srcAddr, long dstAddr, double thresh, double maxValue, int type);

    public static native void warpPerspectiveA(long srcAddr, long dstAddr, long transformAddr, long extraAddr, double width, double height);

    public static void f(MatOfPoint2f curve, MatOfPoint2f approxCurve, double epsilon, boolean closed) {
        approxPolyDP(curve.nativeObj, approxCurve.nativeObj, epsilon, closed);
    }

    public static double g(Mat curve, boolean closed) {
        return arcLength(curve.nativeObj, closed);
    }

    public static double h(Mat contour) {
        // oriented is fixed to false, so the area comes back unsigned whatever the contour's
        // direction.
        return contourArea(contour.nativeObj, false);
    }

    public static void i(Mat src, Mat dst, int code) {
        // A dstChannels of 0 lets the native side derive the channel count from src and code,
        // while j passes an explicit count.
        cvtColor(src.nativeObj, dst.nativeObj, code, 0);
    }

    public static void j(Mat src, Mat dst, int code, int dstChannels) {
        cvtColor(src.nativeObj, dst.nativeObj, code, dstChannels);
    }

    public static void k(Mat y, Mat uv, Mat bgr, int code) {
        cvtColorTwoPlane(y.nativeObj,uv.nativeObj,bgr.nativeObj,code);
    }

    public static void l(Mat src, Mat dst, Mat kernel, Point anchor, int iterations) {
        // Uses border type 0 and Scalar.all(Double.MAX_VALUE), which OpenCV treats as its default
        // morphology border value.
        m(src, dst, kernel, anchor, iterations, 0, Scalar.all(Double.MAX_VALUE));
    }

    public static void m(Mat src, Mat dst, Mat kernel, Point anchor, int iterations, int borderType, Scalar borderValue) {
        // Reads exactly four Scalar components, so borderValue.val needs at least four entries.
        dilate(src.nativeObj, dst.nativeObj, kernel.nativeObj, anchor.x, anchor.y, iterations, borderType, borderValue.val[0], borderValue.val[1], borderValue.val[2], borderValue.val[3]);
    }

    public static void n(Mat image, List<MatOfPoint> contours, Mat hierarchy, int mode, int method) {
        // A new Point() is (0, 0), so the contour coordinates are not shifted.
        o(image, contours, hierarchy, mode, method, new Point());
    }

    public static void o(Mat image, List<MatOfPoint> contours, Mat hierarchy, int mode, int method, Point offset) {
        // The native call fills hierarchy in place and returns a handle to the contour data, which
        // is wrapped only long enough to be converted.
        Mat contoursMat = new Mat(findContours(image.nativeObj, hierarchy.nativeObj, mode, method, offset.x, offset.y));
        Converters.Mat_to_vector_vector_Point(contoursMat, contours);
        // Released right after conversion, so callers must read contours from the list rather than
        // from this Mat.
        contoursMat.release();
    }

    public static Mat p(int shape, Size size) {
        // An anchor of (-1, -1) tells OpenCV to place the anchor at the centre of the element.
        return new Mat(getStructuringElement(shape, size.width, size.height, -1.0d, -1.0d));
    }

    public static void q(Mat src, Mat dst, int kernelSize) {
        medianBlur(src.nativeObj, dst.nativeObj, kernelSize);
    }

    public static Mat r(Mat src, boolean flag, int value1, int value2, int value3) {
        return new Mat(optimize(src.nativeObj, flag, value1, value2, value3));
    }

    public static void s(Mat src, Mat dst, Size size) {
        // With both scale factors at 0, the output size comes from size alone, and interpolation
        // is fixed at 1, which is linear in OpenCV.
        resize(src.nativeObj, dst.nativeObj, size.width, size.height, 0.0d, 0.0d, 1);
    }

    public static double t(Mat src, Mat dst, double thresh, double maxValue, int type) {
        // Returns the threshold the native call reports, which can differ from thresh when an
        // automatic threshold type is used.
        return threshold(src.nativeObj, dst.nativeObj, thresh, maxValue, type);
    }

    public static void u(Mat src, Mat dst, Mat transform, Mat extra, Size size) {
        warpPerspectiveA(src.nativeObj, dst.nativeObj, transform.nativeObj, extra.nativeObj, size.width, size.height);
    }
}
