/*
 * Runs scan-image jobs on three single-thread executors, so jobs of one kind run in the order they
 * were submitted: saves on one, loading and perspective processing on another, sampled decoding on
 * a third. The file at ScanInfo.getProcessedPath acts as a cache. LoadOrProcessWorker creates it
 * from the original when it is missing, and SampledDecodeWorker waits for it to exist before
 * decoding. Results come back through ProcessCallback or DecodeCallback on the executor's thread.
 */
package com.cybezo.cv.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybezo.cv.model.FrameSize;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.util.FileUtils2;
import com.cybezo.cv.util.Logger2;
import com.cybezo.opencv.ContourUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class ImageWorkerManager {
    private static Logger2 logger = new Logger2(ImageWorkerManager.class.getSimpleName());
    /**
     * Jobs on different executors can run at the same time, so a save may overlap a load or decode
     * of the same ScanInfo.
     */
    private ExecutorService processExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    public void saveImage(final ScanInfo scanInfo, Mat mat, final ProcessCallback callback) {
        processExecutor.submit(new SaveWorker(scanInfo, mat, callback));
    }

    /**
     * processImage and loadImage share loadExecutor and so run in submission order. processImage
     * transforms the given Mat instead of reading the original from disk.
     */
    public void processImage(final ScanInfo scanInfo,Mat mat, final ProcessCallback callback) {
        loadExecutor.submit(new LoadOrProcessWorker(scanInfo, mat, callback));
    }

    public void loadImage(final ScanInfo scanInfo, final ProcessCallback callback) {
        loadExecutor.submit(new LoadOrProcessWorker(scanInfo, null, callback));
    }

    public void decodeSampled(final ScanInfo scanInfo,final FrameSize size, final DecodeCallback callback) {
        // Uses execute rather than submit, so an exception other than WorkStoppedException escapes
        // to the executor thread instead of being held in a Future.
        decodeExecutor.execute(new SampledDecodeWorker(scanInfo, size, callback));
    }

    public static class SampledDecodeWorker extends Worker {
        protected ScanInfo scanInfo;
        private DecodeCallback callback;
        private FrameSize size;

        public SampledDecodeWorker(ScanInfo scanInfo,  FrameSize size, DecodeCallback callback) {
            this.scanInfo = scanInfo;
            this.size = size;
            this.callback = callback;
        }

        @Override
        public void doWork() {
            callback.onStart();
            String path = scanInfo.getProcessedPath();
            // Spins until the processed file exists; only stop() ends the wait early. Until then
            // this thread, and every decode queued behind it, stays occupied.
            while (!FileUtils2.exists(path)) {
                checkStopped();
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The bounds are read first so the sample size can match the requested frame; with a
            // null size the file is decoded at full resolution.
            if (size != null) {
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                opt.inJustDecodeBounds = false;
                opt.inSampleSize = calculateInSampleSize(opt, size.width, size.height);
            }
            checkStopped();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
            checkStopped();
            callback.onDecoded(bitmap);
        }
    }

    /**
     * Returns a power of two. Example: a 3000 x 4000 source with a requested 750 x 1000 gives half
     * sizes of 1500 and 2000. Both exceed the target at sample size 1, so it doubles to 2. At 2,
     * 2000 / 2 = 1000 is not above 1000, so 2 is returned.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, double reqWidth, double reqHeight) {

        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sources already within the requested size keep a sample size of 1. The loop needs both
        // halved sides to be too large, so a 500 x 4000 source asked for 1000 x 1000 also stays at
        // 1.
        if(height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 逐次翻倍，直到减半后的宽高不再都大于目标宽高
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Produces the processed Mat for a ScanInfo, writing it to the processed path the first time
     * and reading it back on later calls.
     */
    private static class LoadOrProcessWorker extends Worker {
        private ScanInfo scanInfo;
        private Mat mat;
        private ProcessCallback callback;

        public LoadOrProcessWorker(ScanInfo scanInfo,  Mat mat, ProcessCallback callback) {
            this.scanInfo = scanInfo;
            this.mat = mat;
            this.callback = callback;
        }

        @Override
        public void doWork() {
            if (callback != null) {
                callback.onStart();
            }

            Mat outputMat;
            final String filename = scanInfo.getProcessedPath();
            File file = new File(filename);
            if (!file.exists()) {
                // loadImage passes a null Mat, so the original is read from disk; a Mat from
                // processImage is transformed directly.
                if (mat == null) {
                    mat = Imgcodecs.imread(scanInfo.getOriginalPath(), 1);
                }
                outputMat = ContourUtils.perspectiveTransformLogged(mat, scanInfo, logger, 41, 14);
                // The file is written before onResult, so later loads and SampledDecodeWorker's
                // wait both find it.
                Imgcodecs.imwrite(filename, outputMat);

            } else {
                //check is ok
                outputMat = Imgcodecs.imread(filename, 1);
            }

            if (callback != null) {
                callback.onResult(outputMat);
            }
        }
    }

    /**
     * Overwrites the original image file with the given Mat and passes the same Mat to the
     * callback. A null Mat skips the write but is still reported.
     */
    private static class SaveWorker extends Worker {
        private ScanInfo scanInfo;
        private Mat mat;
        private ProcessCallback callback;

        public SaveWorker(ScanInfo scanInfo,  Mat mat, ProcessCallback callback) {
            this.scanInfo = scanInfo;
            this.mat = mat;
            this.callback = callback;
        }

        @Override
        public void doWork() {
            if (callback != null) {
                callback.onStart();
            }
            if (mat != null) {
                Imgcodecs.imwrite(scanInfo.getOriginalPath(), mat);
            }
            if (callback != null) {
                callback.onResult(mat);
            }

        }

    }

    public interface ProcessCallback {
        /**
         * 开始处理
         */
        void onStart();
        void onResult(Mat result);

    }

    public interface DecodeCallback {
        void onStart();
        void onDecoded(Bitmap bitmap);

    }

}
