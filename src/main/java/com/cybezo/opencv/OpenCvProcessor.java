/*
 * Connects the camera view to DocumentDetector for the shared processing framework. setCameraView
 * must receive an OpenCvCameraView before createWork. createWork grabs a raw YUV frame and gives
 * it, with the detector, to a DetectWorker. detect runs the detector directly and wraps any
 * corners found as PointD values.
 */
package com.cybezo.opencv;

import android.content.Context;

import com.cybezo.cv.model.ContourResult;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.processor.BaseProcessor;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.work.DetectWorker;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class OpenCvProcessor extends BaseProcessor {
    private DocumentDetector detector;
    private OpenCvCameraView camera;

    public OpenCvProcessor(Context context) {
        super(context);
        detector = new DocumentDetector();
    }

    public void setCameraView(AbsCameraView view) {
        // Passing any other AbsCameraView type throws ClassCastException here.
        this.camera = (OpenCvCameraView) view;
    }

    @Override
    public DetectWorker createWork(DetectWorker.DetectCallback callback, int offsetWidth) {
        return new DetectWorker(detector, camera.grabFrame(false), callback, offsetWidth);
    }

    @Override
    public PointInfo detect(Mat mat) {
        ContourResult<List<Point>, Mat> result = detector.detect(mat);
        List<PointD> points = ContourUtils.toPointDList((List) result.first);
        // A missing or empty corner list gives null rather than an empty PointInfo.
        return points == null || points.isEmpty() ? null : new PointInfo(points);
    }

}
