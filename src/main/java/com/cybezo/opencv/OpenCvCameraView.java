/*
 * A camera view that keeps the latest preview frame as raw YUV 4:2:0 bytes in one single-channel
 * Mat and hands out copies for detection. onCameraReady allocates that buffer from the camera's
 * preview size and format, freeing any earlier one. Each processFrame call then overwrites the
 * buffer with new preview bytes. grabFrame clones the buffer, optionally converts it to RGBA, and
 * returns an empty Mat until onCameraReady has created a buffer.
 */
package com.cybezo.opencv;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;

import d.e.util.Logger2;
import com.cybezo.cv.view.AbsCameraView;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class OpenCvCameraView extends AbsCameraView {
    private static final String TAG2 = "OpenCvCameraView";
    private Logger2 logger2;

    /**
     * Wraps the YUV buffer as a CvCameraViewFrame. gray() returns a submat of the first height
     * rows, which is the luma plane, without copying. rgba() converts into one reused Mat.
     */
    private static class PreviewFrame implements CameraBridgeViewBase.CvCameraViewFrame {
        private Mat yuvMat, rgbaMat;
        private int width, height, previewFormat;

        @Override
        public Mat gray() {
            return yuvMat.submat(0, height, 0,
                    width);
        }

        @Override
        public Mat rgba() {
            switch (previewFormat) {
                case ImageFormat.NV21:
                    Imgproc.cvtColor(yuvMat, rgbaMat, 96, 4);
                    break;
                case ImageFormat.YV12:
                    Imgproc.cvtColor(yuvMat, rgbaMat, Imgproc.COLOR_YUV2RGBA_YV12, 4);
                    break;
                default:
                    // Only NV21 and YV12 previews are handled; any other format fails here.
                    throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
            }
            return rgbaMat;
        }

        public PreviewFrame(int width, int height, int previewFormat) {
            // The 4:2:0 layout needs height*1.5 rows: a 640x480 preview gives a 720x640 Mat, which
            // holds 460800 bytes.
            this(new Mat(height / 2 + height, width, CvType.CV_8UC1), width, height, previewFormat);
        }

        public PreviewFrame(Mat yuvMat, int width, int height, int previewFormat) {
            this.width = width;
            this.height = height;
            this.yuvMat = yuvMat;
            this.rgbaMat = new Mat();
            this.previewFormat = previewFormat;
        }

        public void release() {
            if (yuvMat != null) {
                yuvMat.release();
            }

            if (rgbaMat != null) {
                rgbaMat.release();
            }
        }

        public int put(int row, int col, byte[] bytes) {
            // The return value is -1 when no buffer exists; otherwise it is the result of Mat.put.
            return yuvMat != null ? yuvMat.put(row, col, bytes) : -1;
        }

        public boolean isReleased() {
            return yuvMat == null || yuvMat.empty();
        }
    }

    private PreviewFrame frame;

    public OpenCvCameraView(Context context) {
        super(context);
        logger2 = new Logger2(TAG2);
    }

    public OpenCvCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logger2 = new Logger2(TAG2);
    }

    public OpenCvCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        logger2 = new Logger2(TAG2);
    }

    @Override
    protected void processFrame(byte[] data) {
        // Bytes that arrive before onCameraReady has created the frame are dropped.
        if (frame != null) frame.put(0, 0, data);
    }


    @Override
    protected void onCameraReady(Camera camera) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();

            // If creating the new frame throws after this release, the old frame stays released,
            // and grabFrame then returns an empty Mat.
            if (frame != null) frame.release();
            frame = new PreviewFrame(size.width, size.height, camera.getParameters().getPreviewFormat());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Mat grabFrame(boolean rgba) {
        logger2.startTimer("转换照相机数据");
        Mat result = null;
        if (frame != null && !frame.isReleased()) {
            // Cloning gives the caller its own copy, which later processFrame writes do not
            // change.
            result = frame.yuvMat.clone();
        }
        if (result == null) {
            return new Mat();
        }
        logger2.printCost("转换照相机数据");
        Mat rgbMat = result;
        if (rgba) {
            rgbMat = new Mat();
            // The format comes from getPreviewFormat() rather than the frame's stored format. When
            // the conversion is done, the YUV clone is released, and the caller owns only the RGBA
            // Mat.
            int previewFormat = getPreviewFormat();
            switch (previewFormat) {
                case ImageFormat.NV21:
                    Imgproc.cvtColor(result, rgbMat, 96, 4);
                    break;
                case ImageFormat.YV12:
                    Imgproc.cvtColor(result, rgbMat, Imgproc.COLOR_YUV2RGBA_YV12, 4);
                    break;
                default:
                    throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
            }
            result.release();
        }
        return rgbMat;
    }

}
