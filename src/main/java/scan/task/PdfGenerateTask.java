package scan.task;

import app.scan.geometry.ScanGeometry;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.work.PdfExportWorker;

import d.e.util.FileUtils2;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the PDF of the scanned pages: every picture is cut out along its corners and straightened
 * (with the enhance filter when the page has it on) into the page's processed image (pictures that
 * cannot be read are left out), then PdfExportWorker puts the processed images, turned by each
 * page's rotation, one per A4 page into the PDF. Calls back with the PDF's path when done, or with
 * null when the PDF could not be made.
 */
public class PdfGenerateTask extends StoppableTask {
    private final List<ScanInfo> scanInfos;
    private final String outputPath;
    private final PdfCallback callback;

    public interface PdfCallback {
        void onFinish(String path);
    }

    public PdfGenerateTask(List<ScanInfo> scanInfos, String outputPath, PdfCallback callback) {
        this.scanInfos = new ArrayList<>(scanInfos);
        this.outputPath = outputPath;
        this.callback = callback;
    }

    @Override
    public void doWork() {
        List<ScanInfo> processed = new ArrayList<>();
        for (ScanInfo scanInfo : scanInfos) {
            checkStopped();
            Mat source = Imgcodecs.imread(scanInfo.getPath(), Imgcodecs.IMREAD_COLOR);
            if (source.empty()) {
                continue;
            }
            Mat page = ScanGeometry.transform(source, scanInfo, scanInfo.getRotation().getDegrees(), 0);
            if (page != source) {
                source.release();
            }
            FileUtils2.createFile(scanInfo.getProcessedPath());
            boolean written = Imgcodecs.imwrite(scanInfo.getProcessedPath(), page);
            page.release();
            if (!written) {
                continue;
            }
            processed.add(scanInfo);
        }
        checkStopped();
        // Only pages whose processed image was written go on: the export waits for each file.
        new PdfExportWorker(processed, outputPath, new PdfExportWorker.Callback() {
            @Override
            public void onComplete(String path) {
                if (callback != null) {
                    callback.onFinish(path);
                }
            }
        }).doWork();
    }
}
