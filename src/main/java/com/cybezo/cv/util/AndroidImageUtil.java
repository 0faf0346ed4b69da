package com.cybezo.cv.util;

import android.content.Context;
import android.hardware.Camera;

import d.e.util.DisplayUtils;

/**
 * Orientation of the back camera's picture relative to the screen as it is turned now.
 */
public class AndroidImageUtil {

    /** Degrees to turn the camera preview clockwise so it shows upright (Camera.setDisplayOrientation). */
    public static int getCameraOrientationDegrees(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        return (info.orientation - DisplayUtils.getDisplayRotation(context) + 360) % 360;
    }
}
