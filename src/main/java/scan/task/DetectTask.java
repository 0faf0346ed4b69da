/*
 * Runs one detection pass on a camera frame as a stoppable background task. doWork converts NV21
 * or YV12 frames to a four-channel image and leaves other formats untouched. findQuad then runs
 * the detector, releases the frame and turns the corners into PointD values. The callback receives
 * onQuad with the frame size and corners, then onImage with the detector's Mat. checkStopped calls
 * between steps let requestStop end the pass early.
 */
package scan.task;

import android.graphics.ImageFormat;

import com.cybezo.cv.model.PointD;

import app.scan.geometry.ScanGeometry;
import scan.session.ImageProcessor;
import d.e.model.Pair2;
import d.e.util.Logger2;


import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DetectTask extends StoppableTask {
    public Logger2 log = new Logger2(DetectTask.class.getSimpleName());
    public ImageProcessor detector;
    public Mat image;
    public int format;
    public DetectCallback callback;

    public DetectTask(ImageProcessor detectAlgorithm, Mat image, DetectCallback callback, int format) {
        this.detector = detectAlgorithm;
        this.image = image;
        this.callback = callback;
        this.format = format;
    }

    @Override
    public void doWork() {
        try {
            // StoppedException is a RuntimeException, so a stop raised here is caught and printed
            // by doWork's own catch, not by run.
            checkStopped();
            // convert the YUV preview frame into a 4-channel image
            if (format == ImageFormat.NV21) {
                Mat dst = new Mat();
                Imgproc.cvtColor(image, dst, 96, 4);
                image = dst;
            } else if (format == ImageFormat.YV12) {
                Mat dst = new Mat();
                Imgproc.cvtColor(image, dst, Imgproc.COLOR_YUV2RGBA_YV12, 4);
                image = dst;
            }

            checkStopped();
            QuadResult result = findQuad();
            // size may be null when the frame was missing or empty. points is an empty list, never
            // null, when no corners were found.
            callback.onQuad(result.size, result.points);
            callback.onImage(result.mat);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public interface DetectCallback {
        void onImage(Mat mat);

        void onQuad(Size imageSize, List<PointD> quad);
    }

    public final QuadResult findQuad() {
        List<Point> foundPoints = new ArrayList<>();
        Pair2<List<Point>, Mat> process = null;
        Mat processedMat = null;
        Size imageSize = null;
        try {
            checkStopped();
            // A null or empty frame skips the detector, leaving imageSize null and foundPoints
            // empty.
            if (image != null && !image.empty()) {
                imageSize = image.size();
                foundPoints.clear();

                log.startTimer("寻找多边形");
                process = detector.process(image);
                log.printCost("寻找多边形");
                if (process.first != null) {
                    foundPoints.addAll(process.first);
                }
            }
        } catch (Exception e) {
            // A detector failure, or a stop detected inside the try, is printed here. The
            // checkStopped after the finally block then raises the stop again.
            e.printStackTrace();
        } finally {
            // the frame is released whether or not the detection succeeded
            if (image != null) {
                image.release();
            }
        }

        checkStopped();
        List<PointD> points = new ArrayList<>();
        if (!foundPoints.isEmpty()) {
            points = ScanGeometry.toPointDList(foundPoints);
        }
        // The size is copied into a new Size. mat is the detector's second result, or null when
        // the detector never returned.
        return new QuadResult(
                imageSize == null ? null : new Size(imageSize.width, imageSize.height),
                points,
                process != null ? process.second : processedMat);
    }

    /**
     * Fixed bundle of frame size, corners and auxiliary Mat, built once by findQuad and read by
     * doWork.
     */
    public static class QuadResult {
        public final Size size;
        public final List<PointD> points;
        public final Mat mat;

        public QuadResult(Size size, List<PointD> points, Mat image) {
            this.size = size;
            this.points = points;
            this.mat = image;
        }
    }

}
