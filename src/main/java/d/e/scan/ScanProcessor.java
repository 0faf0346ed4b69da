/*
 * Serves as the base for frame trackers that find a document's corner points, and turns a
 * detection result into a ScanInfo for a captured picture. Subclasses supply per-frame tracking
 * and point detection. createScanInfo either rescales the detected points or falls back to a fixed
 * inset quadrilateral, then pairs the points with a fresh image path, the display rotation and the
 * picture size.
 */
package d.e.scan;

import android.content.Context;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.view.AbsCameraView;

import d.e.model.Size;
import scan.task.DetectTask;
import d.e.util.DisplayUtils;
import d.e.util.FileUtils2;
import d.e.util.SystemUtils;
import app.scan.geometry.ScanGeometry;


import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public abstract class ScanProcessor {
    public final Context context;

    public ScanProcessor(Context context) {
        this.context = context;
    }

    public abstract DetectTask trackFrame(DetectTask.DetectCallback callback, int fs);

    /**
     * Does nothing by default, so subclasses that hold resources can override it.
     */
    public void release() {

    }

    public abstract PointInfo detectPoints(Mat input);

    public ScanInfo createScanInfo(AbsCameraView cameraView, PointInfo detectPoints, boolean positive) {
        Size preview = cameraView.getPreviewSize();
        Size picture = cameraView.getPictureSize();
        int rotation = DisplayUtils.getDisplayRotation(context);
        double sp = 1;
        // When positive is true, sp stays 1 and detected coordinates pass through unchanged;
        // otherwise every coordinate is multiplied by the factor fitInto returns.
        if (!positive) {
            sp = ScanGeometry.fitInto(new org.opencv.core.Size(picture.width, picture.height), new org.opencv.core.Size(preview.width, preview.height), new org.opencv.core.Size());
        }
        List<PointD> points = new ArrayList<>();
        int px30 = SystemUtils.dpToPx(context, 30);
        PointInfo result;
        // With no detection, the corners are inset 30 dp from the picture edges in the order
        // top-left, top-right, bottom-right, bottom-left, and no timestamp is passed; e.g. a
        // 1000x800 picture with px30 = 60 gives (60,60), (940,60), (940,740), (60,740).
        if (detectPoints == null) {
            points.add(new PointD(px30, px30));
            points.add(new PointD(picture.width - px30, px30));
            points.add(new PointD(picture.width - px30, picture.height - px30));
            points.add(new PointD(px30, picture.height - px30));
            result = new PointInfo(points);

        } else {
            for (PointD detectPoint : detectPoints.getPoints()) {
                points.add(new PointD(detectPoint.x * sp, detectPoint.y * sp));
            }
            result = new PointInfo(points, detectPoints.getTimestamp());
        }
        return new ScanInfo(FileUtils2.newImagePath(context), result, rotation, (int) picture.width, (int) picture.height);
    }
}
