/*
 * Chooses between a TensorFlow Lite detector and an OpenCV tracker for document detection. The
 * TFLite detector is built only on capable devices, while the OpenCV tracker is always built. Both
 * bind to the same camera view, and chooseTracker returns the TFLite detector whenever it exists
 * and reports its detector enabled.
 */
package d.e.scan;

import android.content.Context;
import android.os.Build;

import com.cybezo.opencv.OpenCvCameraView;

import d.e.util.Logger2;
import docscan.sdk.cv.OpenCvTracker;
import app.detect.DetectProcessor;

public class TrackerManager {
    public final Logger2 logger = new Logger2(TrackerManager.class.getSimpleName());
    public final DetectProcessor tfTracker;
    public final OpenCvTracker cvTracker;

    public TrackerManager(Context context) {

        boolean hasTfLite = false;

        //检查 tflite 使用条件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi.equals("arm64-v8a")) {
                    hasTfLite = true;
                    break;
                }
            }
        }
        // The processor count is checked only after an arm64-v8a ABI is found on API 21 or later,
        // and both conditions must hold; e.g. an arm64 device with two cores falls back to OpenCV.
        if (hasTfLite) hasTfLite = Runtime.getRuntime().availableProcessors() >= 4;

        if (hasTfLite) {
            tfTracker = new DetectProcessor(context);
        } else tfTracker = null;
        cvTracker = new OpenCvTracker(context);
    }

    public void attachView(OpenCvCameraView cameraView) {
        if (tfTracker != null) tfTracker.setCameraView(cameraView);
        if (cvTracker != null) cvTracker.bindView(cameraView);
    }


    public ScanProcessor chooseTracker() {
        if (tfTracker != null && tfTracker.isDetectorEnabled()) {
            logger.debug("当前使用 tensorflow tracker");
            return tfTracker;
        }
        logger.debug("当前使用 opencv tracker");
        return cvTracker;
    }

    /**
     * Only the TFLite detector is released here; the OpenCV tracker is left as it is.
     */
    public void stop() {
        if (tfTracker != null) tfTracker.release();
    }
}
