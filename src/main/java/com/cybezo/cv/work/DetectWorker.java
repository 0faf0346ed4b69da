/*
 * Runs contour detection on one image away from the caller's thread. doWork first passes NV21 or
 * YV12 input through Imgproc.a into a new Mat. detect then hands the image to the ContourDetector
 * and flattens the returned contours into points with ContourUtils. The frame size, points and the
 * detector's result Mat go out through DetectCallback, with onDetected called before onImage.
 */
package com.cybezo.cv.work;

import android.graphics.ImageFormat;

import com.cybezo.cv.ContourDetector;
import com.cybezo.cv.model.ContourResult;
import com.cybezo.cv.model.FrameSize;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.util.Logger2;
import com.cybezo.opencv.ContourUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.core.g;
import org.opencv.imgproc.Imgproc;

public class DetectWorker extends Worker {
    private ContourDetector detector;
    private Mat image;
    private DetectCallback callback;
    private int format;
    private Logger2 logger = new Logger2(DetectWorker.class.getSimpleName());

    public DetectWorker(ContourDetector detector, Mat image, DetectCallback callback, int format) {
        this.detector = detector;
        this.image = image;
        this.callback = callback;
        this.format = format;
    }

    @Override
    public void doWork() {
        try {
            checkStopped();
            // NV21 and YV12 input is replaced by the Mat that Imgproc.a fills, using a code
            // specific to each format; any other format reaches the detector unchanged.
            if (format == ImageFormat.NV21) {
                Mat mat = new Mat();
                Imgproc.a(image, mat, 96, 4);
                image = mat;
            } else if (format == ImageFormat.YV12) {
                Mat mat = new Mat();
                Imgproc.a(image, mat, 103, 4);
                image = mat;
            }
            checkStopped();
            final DetectResult result = detect();
            callback.onDetected(result.size, result.points);
            callback.onImage(result.mat);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always returns a result. If the image is null or image.d() is true, the size and Mat are
     * null and the point list is empty. If the detector throws, the size is kept but the Mat is
     * null.
     */
    private DetectResult detect() {
        final List<g> contours = new ArrayList<>();
        ContourResult result = null;
        Mat mat = null;
        Size imageSize = null;
        try {
            // A stop detected here is caught by the catch below and only printed; the check after
            // the finally is the one that carries a stop out of detect.
            checkStopped();
            if (image != null && !image.d()) {
                imageSize = image.i();
                contours.clear();
                logger.start("");
                result = detector.detect(image);
                logger.end("");
                if (result.contours != null)
                    contours.addAll(result.contours);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // image.g() is called on every path out of the try, whether detection succeeded or
            // threw.
            if (image != null)
                image.g();
        }
        checkStopped();

        List<PointD> pd = new ArrayList<>();
        // ContourUtils.toPoints only ever receives a non-empty list; with no contours the empty
        // list is returned as is.
        if(!contours.isEmpty()) {
            pd = ContourUtils.toPoints(contours);
        }

        // When there is no ContourResult, the local mat is passed; it is never assigned, so it is
        // still null.
        return new DetectResult(imageSize == null? null: new FrameSize(imageSize.a,
                imageSize.b), pd, result != null? (Mat)result.mat: mat);
    }

    /**
     * Called on the worker's thread, and only when doWork completes without an exception.
     */
    public interface DetectCallback {
        void onDetected(FrameSize size, List<PointD> contour);
        void onImage(Mat mat);
    }

    /**
     * Holds what detect produced; size and mat may be null.
     */
    public static class DetectResult {
        public final FrameSize size;
        public final List<PointD> points;
        public final Mat mat;

        public DetectResult(FrameSize size, List<PointD> points, Mat mat) {
            this.size = size;
            this.points = points;
            this.mat = mat;
        }
    }
}
