/*
 * Connects ContourDetector to the scan session. detectPoints runs the detector once on a given
 * frame and wraps the corners as PointInfo. trackFrame grabs a frame from the bound camera view
 * and packages it with the detector into a DetectTask for background detection.
 */
package app.scan.geometry;

import android.content.Context;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.opencv.OpenCvCameraView;

import d.e.model.Pair2;
import scan.task.DetectTask;


import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class ScanProcessor extends d.e.scan.ScanProcessor{
    public ContourDetector detector = new ContourDetector();
    public OpenCvCameraView cameraView ;
    public ScanProcessor(Context context) {
        super(context);
    }

    @Override
    public PointInfo detectPoints(Mat image) {
        Pair2<List<Point>, Mat> process = detector.process(image);
        List<PointD> points = ScanGeometry.toPointDList(process.first);
        // When no quad is found, this returns null rather than an empty PointInfo.
        if(points == null || points.isEmpty()){
            return null;
        }
       return  new PointInfo(points);
    }

    @Override
    public DetectTask trackFrame(DetectTask.DetectCallback detectCallback, int dropFrame) {
        // bindView must have run first; until then cameraView is null. bindView throws
        // ClassCastException for views that are not OpenCvCameraView.
        Mat mat = cameraView.grabFrame(false);
        return new DetectTask(detector ,mat, detectCallback ,dropFrame);
    }

    public void bindView(AbsCameraView cameraView) {
        this.cameraView = (OpenCvCameraView) cameraView;
    }
}
