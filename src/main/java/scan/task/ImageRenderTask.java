package scan.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.scan.geometry.ScanGeometry;

import com.cybezo.cv.model.ScanInfo;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Renders one scanned page off the UI thread: reads the picture, cuts out and straightens the
 * document along its corners (and applies the enhance filter when the page has it on), scales it
 * down to the target size and hands the bitmap on. Subclasses measure the target first.
 */
public abstract class ImageRenderTask extends StoppableTask {
    private final ScanInfo scanInfo;
    private int targetWidth;
    private int targetHeight;

    public ImageRenderTask(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
    }

    public abstract void measureTarget();

    public abstract void onBitmapReady(Bitmap bitmap, ScanInfo scanInfo);

    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    @Override
    public void doWork() {
        try {
            render();
        } catch (StoppedException e) {
            // a newer render replaced this one
        }
    }

    private void render() {
        measureTarget();
        checkStopped();
        Mat source = Imgcodecs.imread(scanInfo.getPath(), Imgcodecs.IMREAD_COLOR);
        if (source.empty()) {
            return;
        }
        Mat page = ScanGeometry.transform(source, scanInfo, scanInfo.getRotation().getDegrees(), 0);
        if (page != source) {
            source.release();
        }
        checkStopped();
        int viewSize = Math.max(targetWidth, targetHeight);
        int sample = ScanGeometry.calculateInSampleSize(page.rows(), page.cols(), viewSize, viewSize);
        if (sample > 1) {
            Imgproc.resize(page, page, new org.opencv.core.Size(page.cols() / sample, page.rows() / sample));
        }
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", page, png);
        page.release();
        byte[] bytes = png.toArray();
        png.release();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        checkStopped();
        onBitmapReady(bitmap, scanInfo);
    }
}
