/*
 * Adapts QuadDetector to the scan pipeline. detectPoints runs it on a given frame synchronously,
 * while trackFrame wraps the detector and the current camera frame into a DetectTask.
 * setCameraView must run before trackFrame, and release frees the detector's pooled models after
 * the base cleanup.
 */
package app.detect;

import android.content.Context;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.opencv.OpenCvCameraView;

import app.scan.geometry.ScanGeometry;
import d.e.model.Pair2;
import d.e.scan.ScanProcessor;
import scan.task.DetectTask;

import j.e.c.h_2;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public class DetectProcessor extends ScanProcessor {

    public final QuadDetector detector;
    public OpenCvCameraView cameraView;

    public DetectProcessor(Context context) {
        super(context);
        detector = new QuadDetector(context);
    }

    @Override
    public PointInfo detectPoints(Mat input) {
        Pair2<List<h_2>, Mat> result = detector.process(input);
        List<PointD> corners = new ArrayList<>();
        if (result.first != null && !result.first.isEmpty()) {
            corners.addAll(ScanGeometry.toPointDList(result.first));
        }
        // A failed search leaves result.first null, so callers get null rather than an empty
        // PointInfo.
        if (corners.isEmpty()) {
            return null;
        }
        return new PointInfo(corners);
    }

    @Override
    public DetectTask trackFrame(DetectTask.DetectCallback listener, int taskId) {
        // Reads from the view stored by setCameraView; before that call the field is null and this
        // line fails.
        Mat input = cameraView.y(false);
        DetectTask t = new DetectTask(detector, input, listener, taskId);
        return t;
    }

    @Override
    public void release() {
        super.release();
        detector.releaseModels();
    }

    public boolean isDetectorEnabled() {
        return detector.isModelEnabled();
    }

    public void setCameraView(AbsCameraView cameraView) {
        // Any view that is not an OpenCvCameraView throws ClassCastException here.
        this.cameraView = (OpenCvCameraView) cameraView;
    }
}
