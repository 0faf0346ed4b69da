// Stand-in for OpenCV's Android camera bridge (org.opencv.android.CameraBridgeViewBase, in OpenCV's Android SDK only, not in the served Java package): just the frame type the scanner's camera view hands on.
package org.opencv.android;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase {

    /** One camera preview frame. */
    public interface CvCameraViewFrame {
        /** The frame's luminance plane, one channel. */
        Mat gray();

        /** The frame in colour, four channels. */
        Mat rgba();
    }
}
