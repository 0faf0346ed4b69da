/*
 * Shows a live preview from the legacy Android camera inside a SurfaceView and passes each preview
 * frame to a subclass through processFrame. The surface callbacks drive the camera's lifecycle:
 * creation opens and configures the camera, picks preview and picture sizes, resizes the view's
 * layout and starts the preview, and destruction stops the preview and releases the camera. Frames
 * arrive in one reused byte buffer that is handed back to the camera after each frame. The view's
 * own monitor guards frame processing and the takingPicture flag, and failures are passed to an
 * optional CameraCallback.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import d.e.model.Size;
import com.cybezo.cv.util.AndroidImageUtil;
import d.e.util.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbsCameraView extends SurfaceView
        implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "AbsCameraView";

    private Logger2 logger;

    /**
     * Null until the surface is created and again after releaseCamera, so public methods either
     * check it or catch the resulting exception.
     */
    private Camera camera;

    /**
     * The single preview buffer queued with the camera; startPreview sizes it.
     */
    private byte[] buffer;

    /**
     * Set by fitPreviewToView; stays 1 if the layout was never resized.
     */
    private float scaleRatio = 1;

    private int previewFormat;

    private CameraCallback callback;

    /**
     * Sizes chosen when a new camera is opened; they are not cleared on release, so the getters
     * keep reporting the last choice.
     */
    private Camera.Size previewSize;
    private Camera.Size pictureSize;

    /**
     * Guarded by the view's monitor, which processFrame and isTakingPicture also hold.
     */
    private boolean takingPicture = false;
    private boolean previewing = false;

    public AbsCameraView(Context context) {
        super(context);
        init();
    }

    public AbsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCameraCallback(CameraCallback callback) {
        this.callback = callback;
    }

    protected void init() {
        logger = new Logger2(TAG);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The hook runs before sizing so a subclass sees the opened camera first;
            // fitPreviewToView needs the preview size set in openCamera, and setPreviewDisplay
            // comes last because it starts the preview.
            openCamera();

            onCameraReady(camera);

            fitPreviewToView();

            setPreviewDisplay(holder);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // The camera is normally still open here, so openCamera only reconnects it and keeps
            // its parameters; the preview is then attached and started again.
            openCamera();

            setPreviewDisplay(holder);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            stopPreview();
            releaseCamera();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    final public void onPreviewFrame(byte[] bytes, Camera camera) {
        synchronized (this) {
            processFrame(bytes);
        }

        if (callback != null) {
            callback.onFrame();
        }

        // Only one buffer is queued, so the camera has nothing to fill until it is queued again
        // here after processing.
        camera.addCallbackBuffer(buffer);
    }

    public void turnOffFlash() {
        setFlash(false);
    }

    public void closeCamera() {
        stopPreview();
        releaseCamera();
    }

    protected abstract void onCameraReady(Camera camera);

    protected abstract void processFrame(byte[] data);

    protected byte[] getBuffer() {
        return buffer;
    }

    public void onDetach() {
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    /**
     * An open camera is reconnected; if that fails the reference is dropped and a new camera is
     * opened and configured. Both paths clear the preview and picture flags.
     */
    private void openCamera() {
        if (camera != null) {
            try {
                camera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
                camera = null;
            }
        }

        if (camera == null) {
            try {
                // Camera.open() returns null when the device has no back-facing camera; the method
                // then returns early without setting any parameters.
                camera = Camera.open();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            if (camera == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                camera.enableShutterSound(true);
            }

            Camera.Parameters parameters = camera.getParameters();

            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            previewSize = choosePreviewSize(parameters);
            pictureSize = choosePictureSize(parameters, previewSize);

            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            camera.setParameters(parameters);

            camera.setDisplayOrientation(AndroidImageUtil.getCameraOrientationDegrees(getContext()));

            previewFormat = parameters.getPreviewFormat();
        }

        takingPicture = false;
        previewing = false;
    }

    /**
     * Returns the largest picture size whose aspect ratio is within 0.01 of the preview's and
     * whose longer side is under 4000. For a 1920x1080 preview (ratio 1.778), 4032x2268 is skipped
     * for its length and 3840x2160 is chosen. If none matches, the largest size overall is used.
     */
    private Camera.Size choosePictureSize(Camera.Parameters parameters, Camera.Size previewSize) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        // Sort by area, largest first
        Collections.sort(sizeList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSizes((Camera.Size) o1, (Camera.Size) o2);
            }

            public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                int lArea = lhs.width * lhs.height, rArea = rhs.width * rhs.height;

                if (lArea < rArea) return 1;
                else if (lArea > rArea) return -1;
                else return 0;
            }
        });

        float ratio = previewSize.width * 1f / previewSize.height;

        for (Camera.Size size : sizeList) {
            float tmpRatio = size.width * 1f / size.height;

            if (Math.abs(ratio - tmpRatio) < 0.01f) {
                if (Math.max(size.width, size.height) < 4000) return size;
            }
        }

        return sizeList.get(0);
    }

    /**
     * Picks among preview sizes whose aspect ratio is within 0.3 of the view's. At 90 or 270
     * degrees the sensor size is compared with width and height swapped, so for a 1080x1920 view
     * (0.5625) the size 1920x1080 counts as 1080/1920 and matches.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        float ratio = 1f * getWidth() / getHeight();

        int orientationDegrees = AndroidImageUtil.getCameraOrientationDegrees(getContext());

        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        // Sort by area, largest first
        Collections.sort(sizeList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSizes((Camera.Size) o1, (Camera.Size) o2);
            }

            public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                int lArea = lhs.width * lhs.height, rArea = rhs.width * rhs.height;

                if (lArea < rArea) return 1;
                else if (lArea > rArea) return -1;
                else return 0;
            }
        });

        List<Camera.Size> bestChoiceList = new ArrayList<>();

        for (Camera.Size size : sizeList) {
            float tmpRatio = 1f *
                    (orientationDegrees == 90 || orientationDegrees == 270 ?
                            size.height :
                            size.width)
                    / (orientationDegrees == 90 || orientationDegrees == 270 ?
                    size.width :
                    size.height);

            if (Math.abs(ratio - tmpRatio) < 0.3f) {
                // The sizes come largest first and each match is prepended, so this list runs
                // smallest to largest.
                bestChoiceList.add(0, size);
            }
        }

        if (!bestChoiceList.isEmpty()) {
            for (Camera.Size size : bestChoiceList) {
                // The first hit is the smallest matching size with at least as many pixels as the
                // view; failing that, the largest match is used, and with no match the largest
                // supported size.
                if (size.width * size.height >= getWidth() * getHeight()) {
                    return size;
                }
            }

            return bestChoiceList.get(bestChoiceList.size() - 1);
        } else {
            return sizeList.get(0);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Each queued buffer must hold one whole frame: width times height times the format's bits per
     * pixel, over 8. For 1920x1080 with 12-bit NV21 that is 3110400 bytes. The array is reused
     * while its length still fits. A null camera ends in the catch and is reported through
     * onError.
     */
    public void startPreview() {
        try {
            final Camera.Parameters parameters = camera.getParameters();

            Camera.Size previewSize = parameters.getPreviewSize();

            final int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;

            if (buffer == null || buffer.length != bufferSize) {
                buffer = new byte[bufferSize];
            }

            camera.addCallbackBuffer(buffer);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
            // Clears any focus scan still in progress when the preview restarts.
            camera.cancelAutoFocus();

            previewing = true;

            if (callback != null) {
                callback.onPreviewStateChanged(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while START preview for camera", e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);

            startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Error while START preview for camera", e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void stopPreview() {
        try {
            // The flag is cleared and listeners told before the camera is stopped, even with no
            // camera; failures are only logged.
            previewing = false;

            if (callback != null) {
                callback.onPreviewStateChanged(false);
            }
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while STOP preview for camera", e);
        }
    }

    public void toggleFlash() {
        setFlash(!isFlashOn());
    }

    /**
     * Uses torch mode, which keeps the light on continuously rather than firing only during
     * capture.
     */
    public void setFlash(boolean isOpen) {
        try {
            if (camera != null) {
                final Camera.Parameters parameters = camera.getParameters();

                parameters.setFlashMode(isOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);

                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFlashOn() {
        if (camera != null) {
            String flash = camera.getParameters().getFlashMode();

            // Any mode other than off, such as auto, counts as on, so toggleFlash switches from
            // auto to off.
            return !Camera.Parameters.FLASH_MODE_OFF.equals(flash);
        } else {
            return false;
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isTakingPicture() {
        synchronized (this) {
            return takingPicture;
        }
    }

    /**
     * Without a chosen size this reads the live parameters, and reports 0x0 when that fails, for
     * example with no camera.
     */
    public Size getPreviewSize() {
        if (previewSize != null) {
            return new Size(previewSize.width, previewSize.height);
        }

        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();

            return new Size(previewSize.width, previewSize.height);
        } catch (Exception e) {
            e.printStackTrace();

            return new Size(0.0, 0.0);
        }
    }

    public Size getPictureSize() {
        if (pictureSize != null) {
            return new Size(pictureSize.width, pictureSize.height);
        }

        try {
            Camera.Size pictureSize = camera.getParameters().getPictureSize();

            return new Size(pictureSize.width, pictureSize.height);
        } catch (Exception e) {
            e.printStackTrace();

            return new Size(0.0, 0.0);
        }
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    /**
     * Scales the preview so it covers the view in both directions, taking the shorter preview side
     * as the view's width. A 1080x1800 view with a 1920x1080 preview gives 1080/1080 = 1 and
     * 1800/1920 = 0.9375; the larger ratio, 1, wins and the layout height becomes 1920, so the
     * view extends past 1800.
     */
    private void fitPreviewToView() {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (previewSize != null && layoutParams != null) {
            float topRatio = 1f * getWidth() / Math.min(previewSize.width, previewSize.height);
            float bottomRatio = 1f * getHeight() / Math.max(previewSize.width, previewSize.height);

            if (topRatio < bottomRatio) {
                scaleRatio = bottomRatio;

                layoutParams.width = (int) (Math.min(previewSize.width, previewSize.height) * scaleRatio);
            } else {
                scaleRatio = topRatio;

                layoutParams.height = (int) (Math.max(previewSize.width, previewSize.height) * scaleRatio);
            }

            requestLayout();
        }
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        synchronized (this) {
            final Camera camera;

            synchronized (this) {
                camera = this.camera;
                // A second capture is refused until onPictureTaken of the current one clears the
                // flag, or until the capture fails to start.
                if (camera == null || takingPicture) return;
                this.takingPicture = true;
            }

            try {
                // The raw callback is null, so only the JPEG callback receives image data.
                camera.takePicture(
                        new Camera.ShutterCallback() {
                            @Override
                            public void onShutter() {
                                // do nothing
                            }
                        },
                        null,
                        new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                                synchronized (AbsCameraView.this) {
                                    takingPicture = false;
                                    // The camera has stopped its preview after the capture.
                                    previewing = false;
                                }

                                if (pictureCallback != null) {
                                    pictureCallback.onPictureTaken(data, camera);
                                }
                            }
                        });
            } catch (RuntimeException e) {
                // Clearing the flag lets a later capture try again.
                this.takingPicture = false;
                Log.e(TAG, "Error while taking picture", e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps start a focus only while a camera is open and previewing; the event always goes on
        // to the superclass.
        if (camera == null || !previewing) {
            return super.onTouchEvent(event);
        }

        focusAt(event, camera);

        return super.onTouchEvent(event);
    }

    private void focusAt(MotionEvent event, Camera camera) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final Rect currentFocusRect = calculateFocusRect(event.getX(), event.getY(), 1, viewWidth, viewHeight,
                AndroidImageUtil.getCameraOrientationDegrees(getContext()));

        // Stops any scan in progress before the focus area and mode change.
        camera.cancelAutoFocus();

        Camera.Parameters parameters = camera.getParameters();

        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Weight 800 on the API's 1 to 1000 scale; with one area only its position matters.
            focusAreas.add(new Camera.Area(currentFocusRect, 800));
            parameters.setFocusAreas(focusAreas);
        } else {
            Log.i(TAG, "focus areas not supported");
        }

        final String currentFocusMode = parameters.getFocusMode();
        // Auto mode is switched on for this one scan started by autoFocus; the callback then
        // restores the mode captured just above, such as continuous picture.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        camera.setParameters(parameters);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Restore the focus mode that was active before the tap
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(currentFocusMode);
                camera.setParameters(params);
            }
        });
    }

    // Maps a view point to a focus rectangle in the camera's -1000..1000 coordinate space. The
    // preview is shown turned by the display orientation, so the rectangle is turned back by it.
    private static Rect calculateFocusRect(float x, float y, float coefficient, int viewWidth, int viewHeight, int displayOrientation) {
        // With coefficient 1 the square is 300 units wide, 150 on each side of the tap.
        int areaSize = Float.valueOf(300 * coefficient).intValue();

        // A tap at (270, 480) in a 1080x1920 view maps to (-500, -500).
        int centerX = (int) (x / viewWidth * 2000 - 1000);
        int centerY = (int) (y / viewHeight * 2000 - 1000);

        // Near an edge the rectangle is clipped rather than shifted, so a tap at (0, 0) gives
        // -1000,-1000,-850,-850 before the turn.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int right = clamp(centerX + areaSize / 2, -1000, 1000);
        int bottom = clamp(centerY + areaSize / 2, -1000, 1000);

        RectF rectF = new RectF(left, top, right, bottom);
        Matrix matrix = new Matrix();
        // Matrix rotation is about the origin and mapRect keeps the bounding box; for 90 degrees,
        // -650,-650,-350,-350 becomes -650,350,-350,650, and a centred square such as -150..150
        // stays unchanged.
        matrix.postRotate(-displayOrientation);
        matrix.mapRect(rectF);

        // The turned corners are floats, so they are rounded back to whole camera coordinates.
        return new Rect(
                Math.round(rectF.left),
                Math.round(rectF.top),
                Math.round(rectF.right),
                Math.round(rectF.bottom)
        );
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Callbacks arrive on whichever thread delivers the camera or surface event that triggers
     * them.
     */
    public interface CameraCallback {
        void onError(Exception e);

        void onPreviewStateChanged(boolean isPreviewing);

        void onFrame();
    }
}
